import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Races extends Application {
    private Stage stage;
    private Scene scene;
    private VBox root;
    private static String[] args;
    private static final int NO_WINNER = -1;
    private static final int DEF_RACERS = 5;
    private static final String ICON_IMAGE = "embars.gif";
    private int iconWidth;
    private int iconHeight;
    private static int winner = NO_WINNER;
    private static String winnerLock = "X";
    private int finishLineX; // the Xposition of the finish line
    private Racer[] racers = null;
    private Image xPic      = null;
    private AnimationTimer timer;
    public static void main(String[] _args) {
        // Kept static because launch builds a separate Races instance, and start reads the
        // arguments from there.
        args = _args;
        launch(args);
    }
    public void start( Stage _stage) {
        stage = _stage;
        stage.setTitle("Off to the Races - Alex Morgan");
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent evt) {
                // Exiting the JVM also ends the non-daemon Timer thread created in startRace,
                // which would otherwise keep the process alive after the window closes.
                System.exit(0);
            }
        });
        root = new VBox();
        int numRacers = DEF_RACERS;
        try {
            // Only a single argument is read; any other count keeps the default number of racers.
            if (args.length == 1) {
                numRacers = Integer.parseInt(args[0]);
            }
        } catch (NumberFormatException nfe) {
            System.out.println
                    ("Need a whole number on the command line, " +
                            "using " + DEF_RACERS + " racers.");
            numRacers = DEF_RACERS;
        }
        racers = new Racer[numRacers];
        startRace(numRacers);
    } // start
    public void startRace(int numRacers) {
        final int FRAMEFACTOR = 20;
        try (FileInputStream in = new FileInputStream(ICON_IMAGE)) { // try to read the image file
            // The path is relative, so the image is looked up in the working directory.
            xPic = new Image(in);
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            System.exit(1);
        }
        iconWidth = (int) xPic.getWidth();
        iconHeight = (int) xPic.getHeight();
        System.out.println("Size: " + iconWidth + " X " + iconHeight);
        // The finish line sits two icon widths short of the frame's right edge, e.g. a 40-pixel
        // icon puts it at 720 in an 800-pixel frame.
        finishLineX = iconWidth * (FRAMEFACTOR - 2);
        System.out.println("Finish line = " + finishLineX);
        int frameW = finishLineX + (2 * iconWidth);
        // One spare row of icon height below the racers, e.g. 5 racers at 30 pixels gives 180.
        int frameH = (iconHeight * (numRacers + 1)); //frame height
        for (int i = 0; i < numRacers; i++) {
            racers[i] = new Racer(i);
            root.getChildren().add(racers[i]);
        }
        scene = new Scene(root, frameW, frameH);
        stage.setScene(scene);
        stage.show();
        System.out.println("Starting race...");
        // Create a timer that moves the racers each frame and notices when one wins.
        timer = new AnimationTimer() {
            @Override
            public void handle(long now) {
                for (Racer r : racers) r.update(now);
            }
        };
        //  Race starts in 1000 milliseconds (1 second)
        TimerTask task = new TimerTask() {
            public void run() {    //time to start the race
                // Runs on the Timer thread about one second after scheduling, so the first frame
                // comes after the stage is showing; the animation timer starts on the FX thread.
                Platform.runLater(timer::start);
            }
        };
        Timer startTimer = new Timer();
        startTimer.schedule(task, 1000);
    } // startRace
    protected class Racer extends Pane {
        private int racePos;
        private ImageView aPicView;
        private int myName;
        public Racer(int name) {
            myName = name;
            // draw a line for the finish line
            Line finish = new Line(finishLineX, 0, finishLineX, iconHeight);
            this.getChildren().add(finish);
            racePos = 0;
            aPicView = new ImageView(xPic); // set the icon
            this.getChildren().add(aPicView);
        }
        public void update(long now) {
            if (winner == NO_WINNER) {   // if no one has won yet
                // Each frame advances 0 to just under half an icon width, e.g. 0 to 19 pixels for
                // a 40-pixel icon.
                racePos += (int) (Math.random() * iconWidth / 2);
                aPicView.setTranslateX(racePos);   // move it
            }
            // The lock is the shared static string, so only one racer at a time can check and
            // claim the win.
            if (racePos > finishLineX) synchronized (winnerLock) {
                // if we're at the finish line, we have a winner!
                System.out.println("Position of " + myName + " is " + racePos);
                // Racers crossing in the same frame print their position, but only the first gets
                // the label.
                if (winner == NO_WINNER) {
                    winner = myName;
                    System.out.println("Racer " + myName + " won!");
                    // label the winner
                    this.getChildren().add(new Label("Winner is #" + myName));
                }
                // Every racer past the line stops the timer, and racers later in the current
                // frame's loop still update.
                timer.stop();
            } // if past finish line
        } // update()
    } // class Racer
} // class Races
