/*
 * Keeps scenario files (.xml and .vm) in one directory and records them in a JSON metadata file in
 * that same directory, each entry holding a numeric id, name, optional description, type name and
 * path. Every public operation rereads the metadata file, changes the parsed copy and writes it
 * back whole, and all of them are synchronized on the instance so those read-modify-write steps do
 * not interleave within one store. syncMetadata creates the metadata file when absent and
 * reconciles it with the directory contents. The other methods read that file and fail if it does
 * not exist, so syncMetadata has to run before them.
 */
package app.scenarios;

import app.metadata.ScenarioEntry;
import app.metadata.ScenarioMetadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.hivemq.swarm.scenario.xml.InvalidScenarioException;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import config.ScenarioDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileScenarioStore implements ScenarioStore {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(FileScenarioStore.class);

    public static final @NotNull String METADATA_FILE_NAME = "metadata.json";

    /**
     * Always scenarioDirectory/metadata.json, so it also shows up in directory listings, where it
     * is skipped because it ends in neither .vm nor .xml.
     */
    private final @NotNull File metadataFile;

    private final @NotNull File scenarioDirectory;

    private final @NotNull ScenarioReader scenarioReader;

    private final @NotNull ObjectMapper objectMapper;

    private final @NotNull ObjectWriter metadataWriter;

    @Inject
    public FileScenarioStore(final @ScenarioDir @NotNull File scenarioDirectory, final @NotNull ScenarioReader scenarioReader) {
        this.metadataFile = new File(scenarioDirectory, METADATA_FILE_NAME);
        this.scenarioDirectory = scenarioDirectory;
        this.scenarioReader = scenarioReader;
        objectMapper = new ObjectMapper();
        metadataWriter = objectMapper.writer();
    }

    @SneakyThrows
    public synchronized void syncMetadata() {
        if (!metadataFile.exists()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Scenario metadata file {} does not exist. Attempting to create it.", metadataFile);
            }

            // createNewFile also returns false if the file appeared between the exists check and
            // this call, and that case is treated as a failure.
            if (!metadataFile.createNewFile()) {
                throw new IllegalStateException("Could not create scenarios persistence file '" + metadataFile + "'.");
            }

            // Seeds the new file with an empty metadata object so the readValue below has valid
            // JSON to parse.
            metadataWriter.writeValue(metadataFile, new ScenarioMetadata());
        }

        final ScenarioMetadata metadata = objectMapper.readValue(metadataFile, ScenarioMetadata.class);

        // New files are registered before stale entries are dropped. Registered paths are compared
        // as strings, so a listed file matches only if an entry stores exactly its File.getPath(),
        // which holds for paths this class stored itself.
        addUnregisteredFiles(metadata, metadata.getEntries().stream().map(ScenarioEntry::getFile).collect(Collectors.toList()));
        // Removing the entry of a vanished file frees its id, and if it held the highest id that
        // id is handed out again: with ids 1, 2, 3 and the file of 3 gone, the next scenario gets
        // 3.
        metadata.getEntries().removeIf((entry) -> !new File(entry.getFile()).exists());

        metadataWriter.writeValue(metadataFile, metadata);
    }

    private synchronized void addUnregisteredFiles(final @NotNull ScenarioMetadata metadata, final @NotNull List<String> registeredPaths) {
        // Sorting by name, ignoring case, makes id assignment deterministic: with ids up to 4 in
        // use, new files b.vm and A.xml get A=5, then b=6, since highestId is recomputed after
        // each add.
        Arrays.stream(scenarioDirectory.listFiles())
                .sorted((file, other) -> file.getName().compareToIgnoreCase(other.getName()))
                .filter((file) -> !registeredPaths.contains(file.getPath()))
                .forEach((file) -> {
                    final String name = file.getName();

                    if (name.endsWith(".vm")) {
                        // Strips the three-character suffix, so "load.vm" becomes the name "load".
                        // The suffix test is case-sensitive, so "LOAD.VM" is not registered.
                        final String scenarioName = name.substring(0, name.length() - 3);
                        final int id = highestId(metadata.getEntries()) + 1;
                        metadata.getEntries().add(new ScenarioEntry(id, scenarioName, null, ScenarioType.VM_NAME, file.getPath()));
                    }

                    if (name.endsWith(".xml")) {
                        final String scenarioName = name.substring(0, name.length() - 4);
                        final int id = highestId(metadata.getEntries()) + 1;
                        metadata.getEntries().add(new ScenarioEntry(id, scenarioName, null, ScenarioType.XML_NAME, file.getPath()));
                    }
                });
    }

    /**
     * Rejects with ScenarioException, in this order: a registered entry with the same name and
     * type, a name that would leave the directory, an existing file at the target path, content
     * that is not valid Base64, and, for XML, a scenario the reader cannot parse. Only then are
     * the bytes written and the entry appended.
     */
    @Override
    @SneakyThrows
    public synchronized int addScenario(
            final @NotNull String name,
            final @NotNull String content,
            final @Nullable String description,
            final @NotNull ScenarioType type) {

        final ScenarioMetadata metadata = objectMapper.readValue(metadataFile, ScenarioMetadata.class);

        // The name comparison is exact and case-sensitive. Because the file extension differs by
        // type, one name can be registered once as XML and once as VM.
        if (metadata.getEntries().stream().filter((entry) -> entry.getName().equals(name) && ScenarioType.parse(entry.getType()) == type).findFirst().isPresent()) {
            throw new ScenarioException("Scenario with name '" + name + "' already exists");
        }

        // The target is the name plus the lowercased type name, e.g. name "smoke" with type XML
        // gives "smoke.xml".
        final File file = new File(scenarioDirectory, name + "." + ScenarioType.nameOf(type).toLowerCase());
        // the scenario file must stay directly inside the scenario directory
        if (!scenarioDirectory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            // Reached for names such as "../x" or "sub/x", whose canonical parent differs from the
            // canonical scenario directory.
            throw new ScenarioException("Invalid scenario name '" + name + "'");
        }
        // Catches a file already on disk that the metadata does not list, which the duplicate-name
        // check cannot see.
        if (file.exists()) {
            throw new ScenarioException("Scenario file '" + file.getPath() + "' already exists");
        }

        final byte[] bytes;
        try {
            // Decoded before anything is written, so a malformed payload leaves no file behind.
            bytes = Base64.getDecoder().decode(content);
        } catch (final IllegalArgumentException e) {
            throw new ScenarioException("Could not decode Base64: " + e.getMessage() + ".");
        }

        if (type == ScenarioType.XML) {
            try {
                // Only XML content is validated, decoded as UTF-8. VM content is stored as given.
                scenarioReader.parseScenario(new String(bytes, StandardCharsets.UTF_8));
            } catch (final InvalidScenarioException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Commander REST-API: Invalid Scenario was uploaded. It will not be saved.");
                }

                throw new ScenarioException("Invalid Scenario: " + e.getMessage());
            }
        }

        // The file is written before the metadata, so the entry is recorded only once its file
        // exists.
        Files.write(file.toPath(), bytes);

        final int id = highestId(metadata.getEntries()) + 1;
        metadata.getEntries().add(new ScenarioEntry(id, name, description, ScenarioType.nameOf(type), file.getPath()));
        metadataWriter.writeValue(metadataFile, metadata);

        return id;
    }

    @Override
    @SneakyThrows
    public synchronized @Nullable ScenarioInfo getScenario(final int id) {
        // Reads the metadata afresh on each call and returns null when no entry has the id.
        return objectMapper.readValue(metadataFile, ScenarioMetadata.class).getEntries()
                .stream()
                .filter((entry) -> entry.getId() == id)
                .findFirst()
                .map(this::toScenarioInfo)
                .orElse(null);
    }

    /**
     * ScenarioType.parse throws IllegalArgumentException for a stored type that is neither XML nor
     * VM in any letter case.
     */
    private synchronized @NotNull ScenarioInfo toScenarioInfo(final @NotNull ScenarioEntry entry) {
        return new ScenarioInfo(entry.getId(), entry.getName(), ScenarioType.parse(entry.getType()), entry.getDescription(), new File(entry.getFile()));
    }

    @Override
    @SneakyThrows
    public synchronized @NotNull List<ScenarioInfo> getScenarios() {
        return objectMapper.readValue(metadataFile, ScenarioMetadata.class).getEntries()
                .stream()
                .map(this::toScenarioInfo)
                .collect(Collectors.toList());
    }

    // Highest id in use, or 0 if there are no entries.
    private int highestId(final @NotNull List<ScenarioEntry> entries) {
        // Example: ids 2, 5, 3 reduce to 5, so the next id is 6. An empty list yields 0, so the
        // first id is 1.
        return entries.stream().map(ScenarioEntry::getId).reduce(Integer::max).orElse(0);
    }

    /**
     * An unknown id leaves the metadata file untouched. For a known id the entry is removed even
     * when the file cannot be deleted, and that failure is only logged as a warning.
     */
    @Override
    @SneakyThrows
    public synchronized void deleteScenario(final int id) {
        final ScenarioMetadata metadata = objectMapper.readValue(metadataFile, ScenarioMetadata.class);
        final Optional<ScenarioEntry> optional = metadata.getEntries().stream().filter((entry) -> entry.getId() == id).findFirst();

        if (optional.isPresent()) {
            final ScenarioEntry entry = optional.get();

            metadata.getEntries().remove(entry);

            final File file = new File(entry.getFile());
            if (!file.delete()) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Could not delete scenario file '{}'", file.getAbsolutePath());
                }
            }

            metadataWriter.writeValue(metadataFile, metadata);
        }
    }
}
