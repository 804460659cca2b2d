/*
 * Runs the race program in this JVM while a daemon thread polls the JavaFX thread every 200 ms for
 * a window whose rows hold a label. The first such window is printed once: its scene size, row
 * count, each label and how many image views have moved right. A close request is then fired at
 * that window. The shared reported flag is read and set only on the FX thread.
 */
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/** Test helper: runs Races.main, reports the race window once a winner is labelled, then asks to close it. */
public class RaceWatcher {
    private static boolean reported = false;

    public static void main(String[] args) {
        // Platform.runLater throws IllegalStateException until the toolkit starts, so early polls
        // are swallowed and retried.
        Thread watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(200);
                    Platform.runLater(RaceWatcher::report);
                } catch (IllegalStateException | InterruptedException notStarted) {
                    // the FX toolkit is not up yet
                }
            }
        });
        // As a daemon it cannot keep the JVM alive once other threads end.
        watcher.setDaemon(true);
        watcher.start();
        Races.main(args);
        System.out.println("Races.main returned"); // only when nothing ended the JVM first
    }

    private static void report() {
        for (Window window : Window.getWindows()) {
            Scene scene = window.getScene();
            if (reported || scene == null) continue;
            StringBuilder labels = new StringBuilder();
            int moved = 0;
            // Expects the root to be a Pane of Pane rows; any other layout throws
            // ClassCastException.
            List<Node> rows = ((Pane) scene.getRoot()).getChildren();
            for (int i = 0; i < rows.size(); i++) {
                for (Node node : ((Pane) rows.get(i)).getChildren()) {
                    if (node instanceof Label) labels.append("Row " + i + " label: " + ((Label) node).getText() + "\n");
                    // A positive translateX means that racer's image has left its start.
                    if (node instanceof ImageView && node.getTranslateX() > 0) moved++;
                }
            }
            // No label yet means no winner, so this window is checked again on the next poll.
            if (labels.length() == 0) continue;
            reported = true;
            System.out.println("Scene " + (int) scene.getWidth() + " x " + (int) scene.getHeight() + ", rows " + rows.size());
            System.out.print(labels);
            System.out.println("Moved " + moved);
            // Fires the event a user closing the window would, so the window's own close handlers
            // run.
            Event.fireEvent(window, new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
        }
    }
}
