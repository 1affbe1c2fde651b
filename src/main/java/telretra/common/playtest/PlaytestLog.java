package telretra.common.playtest;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.debug.DebugOp;
import telretra.content.ContentId;
import telretra.content.objective.MissionReport;

/**
 * The operator's playtest log: one JSON object per line, appended to a file, each naming the
 * event, the level tick and the player. Writing stops once the file reaches its byte cap (0 = no
 * cap); a failure is logged once and ends the log, never reaching game code.
 */
public final class PlaytestLog {

    private static final Gson GSON = new Gson();

    /** Writes nothing: the log when none is started. */
    private static final PlaytestLog OFF = new PlaytestLog(null, 0, 0);

    private static volatile PlaytestLog global = OFF;

    private @Nullable Writer out;
    private final long maxBytes;
    private long bytes;

    private PlaytestLog(@Nullable Writer out, long maxBytes, long bytes) {
        this.out = out;
        this.maxBytes = maxBytes;
        this.bytes = bytes;
    }

    /** Starts appending to {@code file}, closing any log already open; a failure leaves it off. */
    public static synchronized void start(Path file, long maxBytes) {
        stop();
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            long size = Files.exists(file) ? Files.size(file) : 0;
            global = new PlaytestLog(Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND), maxBytes, size);
            TelretraMod.LOGGER.info("Playtest log: {}", file);
        } catch (IOException e) {
            TelretraMod.LOGGER.warn("Playtest log {} not started: {}", file, e.getMessage());
        }
    }

    /** Closes the log; later events go nowhere. */
    public static synchronized void stop() {
        global.close();
        global = OFF;
    }

    /** The running log, or one that writes nothing. */
    public static PlaytestLog global() {
        return global;
    }

    /** A sandbox action: a robot placed, redeployed or stored, hardware installed, a beacon placed. */
    public void sandbox(long tick, UUID player, String event) {
        JsonObject line = line("sandbox", tick, player);
        line.addProperty("action", event);
        write(line);
    }

    /** A debug op the editor sent, with the mission it ran in (if any). */
    public void debug(long tick, UUID player, @Nullable ContentId mission, DebugOp op) {
        JsonObject line = mission(line("debug", tick, player), mission);
        line.addProperty("op", op.name().toLowerCase(java.util.Locale.ROOT));
        write(line);
    }

    public void hubOpened(long tick, UUID player) {
        write(line("hub_opened", tick, player));
    }

    public void questCompleted(long tick, UUID player, ContentId quest) {
        JsonObject line = line("quest_completed", tick, player);
        line.addProperty("quest", quest.toString());
        write(line);
    }

    /** A first-run beat, with the mission it happened in (if any) and its own fields. */
    public void firstRun(long tick, UUID player, @Nullable ContentId mission, String beat,
            Map<String, String> fields) {
        JsonObject line = mission(line("first_run", tick, player), mission);
        line.addProperty("beat", beat);
        fields.forEach(line::addProperty);
        write(line);
    }

    public void compiled(long tick, UUID player, ContentId mission, boolean success, List<String> codes) {
        JsonObject line = mission(line("compiled", tick, player), mission);
        line.addProperty("success", success);
        line.add("codes", GSON.toJsonTree(codes));
        write(line);
    }

    public void runStarted(long tick, UUID player, ContentId mission, int sourceLines) {
        JsonObject line = mission(line("run_started", tick, player), mission);
        line.addProperty("source_lines", sourceLines);
        write(line);
    }

    public void stopped(long tick, UUID player, ContentId mission) {
        write(mission(line("stopped", tick, player), mission));
    }

    /** A robot touched a protected region of the arena. */
    public void violation(long tick, UUID player, ContentId mission, String region) {
        JsonObject line = mission(line("violation", tick, player), mission);
        line.addProperty("region", region);
        write(line);
    }

    public void hint(long tick, UUID player, ContentId mission, int index) {
        JsonObject line = mission(line("hint", tick, player), mission);
        line.addProperty("index", index);
        write(line);
    }

    /** A run's verdict: success, the numbers, the stars earned and the fault, if any. */
    public void report(long tick, UUID player, ContentId mission, MissionReport report, @Nullable String fault) {
        JsonObject line = mission(line("report", tick, player), mission);
        line.addProperty("success", report.succeeded());
        line.addProperty("cycles", report.statistics().cycles());
        line.addProperty("ticks", report.statistics().ticks());
        line.add("stars", GSON.toJsonTree(report.stars().stream()
                .filter(MissionReport.StarOutcome::earned).map(MissionReport.StarOutcome::id).toList()));
        if (fault != null) {
            line.addProperty("fault", fault);
        }
        write(line);
    }

    public void opened(long tick, UUID player, ContentId mission) {
        write(mission(line("opened", tick, player), mission));
    }

    private static JsonObject line(String event, long tick, UUID player) {
        JsonObject line = new JsonObject();
        line.addProperty("event", event);
        line.addProperty("tick", tick);
        line.addProperty("player", player.toString());
        return line;
    }

    private static JsonObject mission(JsonObject line, @Nullable ContentId mission) {
        if (mission != null) {
            line.addProperty("mission", mission.toString());
        }
        return line;
    }

    /** Appends one line unless the cap would be passed; events come from several threads. */
    private synchronized void write(JsonObject event) {
        Writer writer = out;
        if (writer == null) {
            return;
        }
        byte[] text = (GSON.toJson(event) + "\n").getBytes(StandardCharsets.UTF_8);
        if (maxBytes > 0 && bytes + text.length > maxBytes) {
            return;
        }
        try {
            writer.write(new String(text, StandardCharsets.UTF_8));
            writer.flush();
            bytes += text.length;
        } catch (IOException e) {
            TelretraMod.LOGGER.warn("Playtest log stopped: {}", e.getMessage());
            close();
        }
    }

    private synchronized void close() {
        Writer writer = out;
        out = null;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                TelretraMod.LOGGER.warn("Playtest log not closed cleanly: {}", e.getMessage());
            }
        }
    }
}
