import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts PhantomMIDlet in MicroEmulator's Headless mode in the test JVM and drives it as a player would.
public class Emu {
    /**
     * A condition polled by waitFor and press. It may throw, and that exception ends the wait.
     */
    interface Cond {
        boolean ok() throws Exception;
    }

    /**
     * Headless runs on a daemon thread so it cannot keep the test JVM alive. The join waits at
     * most 20 s, and the MIDlet is then read from MIDletBridge while its game may still be
     * loading.
     */
    static PhantomMIDlet start(String... extra) throws Exception {
        final List<String> args = new ArrayList<String>(Arrays.asList(
                "--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory"));
        args.addAll(Arrays.asList(extra));
        // The MIDlet class name goes last, after the extra options a caller passed.
        args.add("PhantomMIDlet");
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(args.toArray(new String[0]));
            }
        });
        t.setDaemon(true);
        t.start();
        t.join(20000);
        final PhantomMIDlet m = (PhantomMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the game", new Cond() {
            public boolean ok() {
                return m.gameView.engine != null;
            }
        });
        // Set as soon as the engine exists, so dump() can report it if the next wait times out.
        last = m.gameView.engine;
        // Recorded before the game thread is awaited, so stopAll ends this MIDlet even when that
        // wait fails.
        started.add(m);
        waitFor("the game thread", new Cond() {
            public boolean ok() {
                return m.gameView.engine != null && m.gameView.engine.stage == 13;
            }
        });
        return m;
    }

    // From the sound prompt (YES) to the main menu.
    static PhantomMIDlet toMenu(String... extra) throws Exception {
        final PhantomMIDlet m = start(extra);
        press(m.gameView, -5, new Cond() {
            public boolean ok() {
                return m.gameView.state != 13;
            }
        });
        waitFor("the main menu", new Cond() {
            public boolean ok() {
                return m.gameView.state == 2 && m.gameView.engine.stage == 0;
            }
        });
        return m;
    }

    /**
     * Static and shared by every test class in the JVM. Only stopAll empties it.
     */
    static List<PhantomMIDlet> started = new ArrayList<PhantomMIDlet>();

    // Ends every MIDlet a test started, so that none of them writes its settings into the next test.
    static void stopAll() throws Exception {
        // Only MIDlets still running are stopped. One that already ended itself, as the exit
        // test's does, is skipped.
        for (PhantomMIDlet m : started)
            if (m.gameView.running)
                stop(m);
        started.clear();
    }

    static void stop(PhantomMIDlet m) throws Exception {
        // destroyApp(true) lets the MIDlet run its own ending before notifyDestroyed tells the
        // emulator it is gone.
        MIDletBridge.getMIDletAccess(m).destroyApp(true);
        m.notifyDestroyed();
    }

    // Record stores of "--rms file" live under user.home (target/home, see pom.xml).
    static void wipeStores() {
        wipe(new java.io.File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * gives null for a plain file or a missing path, so a missing directory is left as it is.
     */
    static void wipe(java.io.File f) {
        java.io.File[] kids = f.listFiles();
        if (kids != null)
            for (java.io.File k : kids)
                wipe(k);
        f.delete();
    }

    // From the main menu into the first mission, past its briefing.
    static PhantomMIDlet toMission(String... extra) throws Exception {
        return toMission(1, extra);
    }

    // Into mission n, unlocked by a first run that keeps it in the settings store as the game does on ending.
    static PhantomMIDlet toMission(int n, String... extra) throws Exception {
        // A first run on a wiped file store is given n, then stopped so it keeps n in its
        // settings. Earlier MIDlets are stopped before the wipe so none writes into the new store.
        // The caller's extra options are replaced.
        if (n > 1) {
            stopAll();
            wipeStores();
            start("--rms", "file").gameView.engine.selectableCount = (byte) n;
            stopAll();
            extra = new String[] {"--rms", "file"};
        }
        final PhantomMIDlet m = toMenu(extra);
        final GameView view = m.gameView;
        press(view, -5, new Cond() {
            public boolean ok() {
                return view.engine.stage == 1;
            }
        });
        // Each press moves the selection down one entry. For n = 3 it goes to 2, then to 3.
        for (int k = 1; k < n; k++) {
            final int selection = k + 1;
            press(view, -2, new Cond() {
                public boolean ok() {
                    return view.selection == selection;
                }
            });
        }
        press(view, -5, new Cond() {
            public boolean ok() {
                return view.state != 2;
            }
        });
        play(view);
        return m;
    }

    // Missions 6 and 7 follow missions 5 and 6 without the mission select: the first mission is ended as
    // the end event of the one before would end it (the next mission set, the results shown).
    static GameView toLaterMission(final int n) throws Exception {
        final GameView view = toMission().gameView;
        // Missions count from 1 but gameMode counts from 0, so mission n is mode n-1. For n = 6
        // that is nextStage 5, and the wait below looks for gameMode 5.
        view.engine.nextStage = (byte) (n - 1);
        // With actionKind 0 the mission ends through the results screen (state 7) that is waited
        // for next.
        view.engine.actionKind = 0;
        waitFor("the results", new Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
        press(view, -5, new Cond() {
            public boolean ok() {
                return view.state == 1 && view.engine.gameMode == n - 1;
            }
        });
        play(view);
        return view;
    }

    // From the pause menu: quit the mission, yes, to the results.
    static void quit(final GameView view) throws Exception {
        // Each row holds the key, then the selection and stage it must lead to.
        final int[][] steps = {{-1, 2, 6}, {-5, 4, 8}, {-1, 3, 8}};
        for (final int[] step : steps)
            press(view, step[0], new Cond() {
                public boolean ok() {
                    return view.selection == step[1] && view.engine.stage == step[2];
                }
            });
        press(view, -5, new Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
    }

    // Waits for play, paging through the messages that show, until the fade is over.
    static void play(final GameView view) throws Exception {
        waitFor("play", new Cond() {
            public boolean ok() {
                // Play has started once a message is up or the fade has run down to 0.
                return view.state == 1 && (view.engine.showingMessage || view.loadProgress == 0);
            }
        });
        // The pause gives a message that opens just after play begins time to show before the loop
        // checks for it.
        Thread.sleep(300);
        while (view.engine.showingMessage) {
            // The key is held until the page changes or the message closes, then released, so each
            // round turns one page.
            final int page = view.pageIndex;
            view.keyPressed(-5);
            waitFor("the next message", new Cond() {
                public boolean ok() {
                    return view.pageIndex != page || !view.engine.showingMessage;
                }
            });
            view.keyReleased(-5);
            Thread.sleep(100);
        }
    }

    static int tile(GameLoop game, int x, int y) {
        // Tiles are 8 pixels wide and high, so (387, 117) is column 48, row 14. Only the low 12
        // bits of the map word are compared.
        return game.renderer.mapData[(y >> 3) * game.renderer.mapStride + (x >> 3)] & 0xfff;
    }

    static int region(GameLoop game, int x, int y) {
        // Region 0 is never matched. Bounds are inclusive, the first matching region wins, and -1
        // means no region holds the point.
        for (int r = 1; r < game.regions.length; r++)
            if (x >= game.regions[r][0] && y >= game.regions[r][1] && x <= game.regions[r][2] && y <= game.regions[r][3])
                return r;
        return -1;
    }

    // Holds a key until the game has seen it. The game clears some key flags once a frame and fire sets
    // three of them one after another, so a press can be lost or taken twice: then it is pressed again.
    static void press(GameView view, int key, Cond seen) throws Exception {
        // Up to 5 tries, each holding the key for up to 1.5 s. The 50 ms after the release lets a
        // late take still count before the next try.
        for (int tries = 0; tries < 5; tries++) {
            view.keyPressed(key);
            long end = System.currentTimeMillis() + 1500;
            while (!seen.ok() && System.currentTimeMillis() < end)
                Thread.sleep(5);
            view.keyReleased(key);
            Thread.sleep(50);
            if (seen.ok())
                return;
        }
        throw new AssertionError("key " + key + " was not taken" + dump());
    }

    // Moves the play cursor with the arrows until it is within a step of (x, y).
    static void cursorTo(GameView view, int x, int y) throws Exception {
        final GameLoop game = view.engine;
        for (int moves = 0; moves < 200; moves++) {
            int dx = x - game.cursorX, dy = y - game.cursorY;
            // While aiming (cursorAction 2 or 3) the cursor moves 4 pixels a press, otherwise 8,
            // and it counts as arrived within one step. X is brought in range before y.
            int step = game.cursorAction == 2 || game.cursorAction == 3 ? 4 : 8;
            if (Math.abs(dx) < step && Math.abs(dy) < step)
                return;
            final int oldX = game.cursorX, oldY = game.cursorY;
            press(view, Math.abs(dx) >= step ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1), new Cond() {
                public boolean ok() {
                    return game.cursorX != oldX || game.cursorY != oldY;
                }
            });
        }
        throw new AssertionError("cursor did not reach " + x + "," + y + dump());
    }

    static GameLoop last;

    /**
     * Returns "" before any game has started. Otherwise the state is appended to every failure
     * message.
     */
    static String dump() {
        GameLoop g = last;
        return g == null ? "" : " (state " + g.canvas.state + ", stage " + g.stage + ", mode " + g.gameMode + ", fade " + g.canvas.loadProgress
                + ", actionKind " + g.actionKind + ", message " + g.showingMessage + " page " + g.canvas.pageIndex + " at " + g.playerX + "," + g.playerY + ", animating " + g.animating + ", health " + g.playerHealth + " alarm " + g.alarmMeter + "/" + g.alertedGuards + " ammo " + g.ammo + " aim " + g.cursorAction + " cursor " + g.cursorX + "," + g.cursorY + " e0 " + java.util.Arrays.toString(g.enemies == null ? null : g.enemies[0]) + ")";
    }

    static void waitFor(String what, Cond c) throws Exception {
        waitFor(what, c, 20000);
    }

    static void waitFor(String what, Cond c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so one that already holds returns at once.
        while (!c.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + dump());
            Thread.sleep(10);
        }
    }
}
