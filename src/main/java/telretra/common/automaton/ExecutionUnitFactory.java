package telretra.common.automaton;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

import telretra.common.config.TelretraConfig;
import telretra.common.persistence.VmSnapshotData;
import telretra.common.terminal.ProgramCompiler;
import telretra.content.ContentId;
import telretra.content.exec.ProgramLoader;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.exec.VmSeeds;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.ExecutionContext;
import telretra.content.runtime.ExecutionStatus;
import telretra.content.runtime.ExecutionUnit;
import telretra.content.world.PlayerSession;
import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;
import telretra.lang.diag.MessageResolver;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;
import telretra.lang.vm.Program;

/**
 * Builds and restores the persistent execution units that run automaton
 * programs.
 */
public interface ExecutionUnitFactory {

    /** Builds a fresh unit for the automaton's {@code files} program. */
    Optional<PersistentExecutionUnit> create(
        Map<String, String> files, AutomatonModel.Hardware hardware, long seed,
        PlayerSession owner, TelretraLocale locale
    );

    /**
     * Rebuilds a unit from a prior {@code saveState} value and its remaining
     * {@code pendingTicks}; empty if the program or state cannot be loaded.
     */
    Optional<PersistentExecutionUnit> restore(
        Map<String, String> files, byte[] state, int pendingTicks,
        AutomatonModel.Hardware hardware, long seed, PlayerSession owner, TelretraLocale locale
    );

    /**
     * The seed an automaton's unit draws from: {@link VmSeeds#automaton},
     * mixed from the world seed and the automaton's id. Mission factories use
     * {@link VmSeeds#mission} instead.
     */
    default long seedFor(long worldSeed, UUID automaton) {
        return VmSeeds.automaton(worldSeed, automaton);
    }

    /**
     * Restores a unit from a snapshot, refusing one saved under a different
     * bytecode format.
     */
    default Optional<PersistentExecutionUnit> restore(
        Map<String, String> files, VmSnapshotData snapshot, AutomatonModel.Hardware hardware,
        PlayerSession owner, TelretraLocale locale
    ) {
        // A snapshot of another bytecode format than the loader currently writes is not restored: a
        // mismatch tells the owner about the saved and current formats and restores nothing, so
        // the caller will need a fresh unit.
        if (snapshot.bytecodeFormat() != Program.FORMAT) {
            owner.send(SNAPSHOT_STALE_KEY, Map.of(
                "saved", snapshot.bytecodeFormat(),
                "current", Program.FORMAT
            ));
            return Optional.empty();
        }
        return restore(files, snapshot.unitBytes(), snapshot.pendingTicks(), hardware,
            snapshot.seed(), owner, locale);
    }

    MessageKey SNAPSHOT_STALE_KEY = new MessageKey("runtime.snapshot_stale");

    /** Units for the sandbox profile. */
    static ExecutionUnitFactory vm() {
        return vm(Profiles.SANDBOX);
    }

    /** Units for the given profile. */
    static ExecutionUnitFactory vm(LanguageProfile profile) {
        return units(profile, null);
    }

    /**
     * Units for a mission: programs load through the mission loader and the
     * seed comes from the mission.
     */
    static ExecutionUnitFactory vm(LanguageProfile profile, ContentId mission) {
        return units(profile, mission);
    }

    /**
     * A null mission means the sandbox or profile path. A non-null mission switches both the
     * loader and the seed source.
     */
    private static ExecutionUnitFactory units(LanguageProfile profile, @Nullable ContentId mission) {
        return new ExecutionUnitFactory() {
            @Override
            public Optional<PersistentExecutionUnit> create(
                Map<String, String> files, AutomatonModel.Hardware hardware, long seed,
                PlayerSession owner, TelretraLocale locale
            ) {
                return load(files, hardware, seed, owner, locale)
                    .map(loaded -> new VmUnit(loaded.unit()));
            }

            @Override
            public Optional<PersistentExecutionUnit> restore(
                Map<String, String> files, byte[] state, int pendingTicks,
                AutomatonModel.Hardware hardware, long seed, PlayerSession owner, TelretraLocale locale
            ) {
                // The program is recompiled from files before the state is applied, so the state
                // only restores against the same sources. A refused load is reported to the owner
                // and gives an empty result.
                return load(files, hardware, seed, owner, locale)
                    .map(loaded -> loaded.unit().restore(state, pendingTicks))
                    .flatMap(load -> switch (load) {
                        case VmExecutionUnit.Load.Ready ready -> Optional.of(new VmUnit(ready.unit()));
                        case VmExecutionUnit.Load.Refused refused -> {
                            owner.send(ProgramLoader.LOAD_REFUSED_KEY, Map.of("text", refused.text()));
                            yield Optional.empty();
                        }
                    });
            }

            @Override
            public long seedFor(long worldSeed, UUID automaton) {
                // Mission seeds depend only on the mission, so every automaton in a mission draws
                // the same seed.
                return mission == null ? ExecutionUnitFactory.super.seedFor(worldSeed, automaton)
                    : VmSeeds.mission(mission);
            }

            private Optional<ProgramLoader.Loaded> load(
                Map<String, String> files, AutomatonModel.Hardware hardware, long seed,
                PlayerSession owner, TelretraLocale locale
            ) {
                MessageResolver resolver = ProgramCompiler.resolver(locale);
                ProgramLoader loader = mission == null ? new ProgramLoader(profile, resolver)
                    : ProgramLoader.forMission(profile, resolver);
                Optional<ProgramLoader.Loaded> loaded = loader.load(
                    files,
                    "main.c",
                    hardware.ramBytes(),
                    TelretraConfig.current().consoleLimitBytes(),
                    seed,
                    new Quiet(owner)
                );
                // Action speed is set on every load, including restore, so it follows the current
                // hardware rather than whatever was saved.
                loaded.ifPresent(l -> l.unit().setActionSpeed(hardware.speedPercent()));
                return loaded;
            }
        };
    }

    /** Forwards everything to the owner except the loader's compile warnings. */
    record Quiet(PlayerSession owner) implements PlayerSession {

        @Override
        public String playerId() {
            return owner.playerId();
        }

        @Override
        public void send(MessageKey key, Map<String, Object> arguments) {
            // Only the compile-warning key is filtered out; every other message, including load
            // refusals, is passed through.
            if (!key.equals(ProgramLoader.COMPILE_WARNING_KEY)) {
                owner.send(key, arguments);
            }
        }

        @Override
        public java.util.Optional<String> readLine() {
            return owner.readLine();
        }

        @Override
        public boolean holdsInput() {
            return owner.holdsInput();
        }
    }

    /** A {@link PersistentExecutionUnit} backed by one {@link VmExecutionUnit}. */
    record VmUnit(VmExecutionUnit unit) implements PersistentExecutionUnit {

        @Override
        public byte[] saveState() {
            return unit.snapshot();
        }

        @Override
        public long seed() {
            return unit.vm().options().seed();
        }

        @Override
        public ExecutionStatus run(long cycleBudget, ExecutionContext context) {
            return unit.run(cycleBudget, context);
        }

        @Override
        public ExecutionStatus step(long cycleBudget, ExecutionContext context) {
            return unit.step(cycleBudget, context);
        }

        @Override
        public void complete(ExecutionUnit.ActionResult result) {
            unit.complete(result);
        }

        @Override
        public void overheated(int ticks) {
            unit.overheated(ticks);
        }

        @Override
        public boolean awaitingInput() {
            return unit.awaitingInput();
        }

        @Override
        public boolean debugStopped() {
            return unit.debugStopped();
        }

        @Override
        public long peakMemoryBytes() {
            return unit.peakMemoryBytes();
        }

        @Override
        public long cycles() {
            return unit.cycles();
        }

        @Override
        public String forwardedConsole() {
            return unit.forwardedConsole();
        }
    }
}
