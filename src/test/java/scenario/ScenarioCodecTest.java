package scenario;

import app.scenario.model.ScenarioConfig;
import app.scenario.build.ScenarioBuilder;
import cli.CliOptions;
import message.MessageType;
import message.ScenarioDataMessage;
import swarm.encoder.ScenarioDataEncoder;
import value.decoders.ScenarioConfigDecoder;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.hivemq.swarm.scenario.xml.ScenarioReader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ScenarioCodecTest {

    @Test
    void built_scenario_is_decoded_by_the_agent_as_it_was_sent() throws Exception {
        final File file = new File(getClass().getResource("/scenarios/all-commands.xml").toURI());
        final ScenarioDataIndex index = new ScenarioBuilder(new ScenarioReader(new CliOptions()).readScenario(file)).build();
        final Injector injector = Guice.createInjector();

        final ByteBuf buf = injector.getInstance(ScenarioDataEncoder.class)
                .encode(ByteBufAllocator.DEFAULT, new ScenarioDataMessage(2, index));
        try {
            assertEquals(MessageType.SCENARIO_DATA.ordinal(), buf.readByte());
            assertEquals(buf.readableBytes() - 4, buf.readInt());
            assertEquals(2, buf.readInt());
            final ScenarioConfig decoded = injector.getInstance(ScenarioConfigDecoder.class).decode(buf);

            assertEquals(0, buf.readableBytes());
            assertEquals(index.getScenario(), decoded);
            assertEquals(index, new ScenarioDataIndex(decoded));
        } finally {
            buf.release();
        }
    }
}
