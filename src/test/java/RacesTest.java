/*
 * Launches RaceWatcher in a separate JVM per run, merges stdout and stderr into a temp file, and
 * asserts on the printed lines and the exit status. One three-racer run is made before all tests
 * and shared by the first two. The other tests start their own runs, one with a non-numeric
 * argument and one in an empty directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RacesTest {
    /**
     * The status is -1 when the run timed out and was killed.
     */
    record Run(int status, String out) { }

    private static Run threeRacers;

    /** Runs Races.main through RaceWatcher in a JVM of its own, in the given working directory. */
    private static Run race(Path dir, String... args) throws Exception {
        // Reuses this JVM's java binary and class path so RaceWatcher and Races resolve in the
        // child.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "RaceWatcher"));
        cmd.addAll(List.of(args));
        File out = File.createTempFile("race", ".txt");
        out.deleteOnExit();
        Process process = new ProcessBuilder(cmd).directory(dir.toAbsolutePath().toFile())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Waits at most 30 seconds; a hung window is destroyed rather than blocking the suite.
        boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        if (!ended) process.destroyForcibly();
        return new Run(ended ? process.exitValue() : -1, Files.readString(out.toPath()));
    }

    @BeforeAll
    static void raceThree() throws Exception {
        // An empty path is the test's working directory, where the program's files are looked up.
        threeRacers = race(Path.of(""), "3");
    }

    @Test
    void racesTheCountNamedOnTheCommandLineToOneWinner() {
        String out = threeRacers.out();
        assertTrue(out.contains("Size: 40 X 30\nFinish line = 720\nStarting race...\n"), out);
        assertTrue(out.contains("Scene 800 x 120, rows 3\n"), out);
        assertTrue(out.contains("Moved 3\n"), out);
        // With three racers only indices 0 to 2 are valid winners.
        Matcher won = Pattern.compile("Racer ([0-2]) won!").matcher(out);
        assertTrue(won.find(), out);
        String k = won.group(1);
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts matches; one win
        // splits into 2 pieces.
        assertEquals(1, out.split("Racer \\d+ won!", -1).length - 1, out);
        // A single label shows that only the winner's row is labelled and that the window was
        // reported once.
        assertEquals(1, out.split(" label: ", -1).length - 1, out);
        assertTrue(out.contains("Row " + k + " label: Winner is #" + k + "\n"), out);
    }

    @Test
    void closingTheWindowExitsWithZeroFromItsHandler() {
        assertTrue(threeRacers.out().contains("Scene "), threeRacers.out()); // the close request followed it
        // Exit status 0 without this line means the process ended before Races.main returned.
        assertFalse(threeRacers.out().contains("Races.main returned"), threeRacers.out());
        assertEquals(0, threeRacers.status(), threeRacers.out());
    }

    @Test
    void nonNumberKeepsFiveRacers() throws Exception {
        Run run = race(Path.of(""), "many");
        assertTrue(run.out().contains("Need a whole number on the command line, using 5 racers.\n"), run.out());
        // The scene is 180 high for five rows against 120 for three.
        assertTrue(run.out().contains("Scene 800 x 180, rows 5\n"), run.out());
    }

    @Test
    void missingIconExitsWithOne(@TempDir Path empty) throws Exception {
        // The empty directory holds no embars.gif, so the lookup fails.
        Run run = race(empty);
        assertTrue(run.out().contains("Exception: java.io.FileNotFoundException: embars.gif"), run.out());
        assertEquals(1, run.status(), run.out());
    }
}
