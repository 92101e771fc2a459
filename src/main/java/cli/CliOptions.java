package cli;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command line options of the swarm, parsed by JCommander.
 */
public class CliOptions
{
    @Parameter(names = {"-h", "--help"}, help = true, description = "Print this usage and exit.")
    private boolean help;

    @Parameter(names = "--reset", description = "Refresh the configuration sources before the configuration is loaded.")
    private boolean resetSources;

    @Parameter(names = {"-e", "--env"}, description = "Make the environment variables available to a .vm scenario template.")
    private boolean environmentVariables;

    @Parameter(names = {"-v", "--var"}, description = "A variable for a .vm scenario template, as key=value. May be repeated.")
    private @NotNull List<String> templateVariables = new ArrayList<>();

    private @Nullable String usage;

    public boolean isHelp()
    {
        return help;
    }

    public boolean shouldResetSources()
    {
        return resetSources;
    }

    public boolean useEnvironmentVariables()
    {
        return environmentVariables;
    }

    public @NotNull String @NotNull [] getTemplateVariables()
    {
        return templateVariables.toArray(new String[0]);
    }

    public @Nullable String getUsage()
    {
        return usage;
    }

    public void setUsage(final @NotNull String usage)
    {
        this.usage = usage;
    }
}
