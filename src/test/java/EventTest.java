/*
 * Plays missions through the emulator the way a player would and checks the engine's fields after
 * each step. Each test first sets view and game, either through mission or directly, and then
 * moves through the mission with helpers that differ in what they wait for. use waits for the fire
 * to be taken and then for a given condition. walk waits until the player stands at the target.
 * tap fires and does not wait. go taps again and again, with fight shooting any engaged enemy
 * first. reach taps once, then pages messages until its condition holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

// Mission events as a player meets them: triggers, messages, rewards, sequences, results.
public class EventTest {
    /**
     * Set before any helper runs; every helper and condition reads view and game, so calling one
     * first throws a NullPointerException.
     */
    GameView view;
    GameLoop game;

    /**
     * Runs after each test, failed or not, so a MIDlet left in play by a failed assertion is still
     * ended.
     */
    @After
    public void end() throws Exception {
        Emu.stopAll();
    }

    /**
     * For n above 1 the Emu call wipes the stores and restarts with a file store to unlock mission
     * n, so anything a test writes to a store must come after this.
     */
    void mission(int n) throws Exception {
        view = Emu.toMission(n).gameView;
        game = view.engine;
    }

    // Fires on the cursor's spot (moved there first) and waits until the player has done what fire asked.
    void use(int x, int y, Emu.Cond done) throws Exception {
        // The target is read after the cursor move, so the press counts as taken once the target
        // changes or a message opens; firing on the spot already targeted, with no message,
        // changes neither, and press would retry five times and then fail.
        Emu.cursorTo(view, x, y);
        final int targetX = game.targetX, targetY = game.targetY;
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.targetX != targetX || game.targetY != targetY || game.showingMessage;
            }
        });
        // The press has already released the key; done gets the 20-second default.
        Emu.waitFor("fire at " + x + "," + y, done);
    }

    void page(final int to) throws Exception {
        // Fire (-5) moves forward a page and -3 moves back, so the direction comes from comparing
        // to with the page now shown.
        Emu.press(view, to > view.pageIndex ? -5 : -3, new Emu.Cond() {
            public boolean ok() {
                return view.pageIndex == to;
            }
        });
    }

    /**
     * Holds only while a message is up on that page, so it is false both before the message opens
     * and after it closes.
     */
    Emu.Cond message(final int page) {
        return new Emu.Cond() {
            public boolean ok() {
                return game.showingMessage && view.pageIndex == page;
            }
        };
    }

    @Test
    public void anEventFiresPagesItsMessagesGivesItsRewardAndOpensTheNext() throws Exception {
        // Mission 1; fire on the spot opens page 9 and sets the first flag of events 10 and 11 at
        // once.
        mission(1);
        assertEquals(0, game.bombCount);
        use(418, 61, message(9));
        assertEquals(1, game.events[10][0]);
        assertEquals(1, game.events[11][0]);
        page(10);
        page(9);
        // -7 leaves play for stage 6, the pause menu that quit also starts from; fire there
        // returns to the same message at page 9.
        Emu.press(view, -7, new Emu.Cond() {
            public boolean ok() {
                return view.state == 2 && game.stage == 6;
            }
        });
        Emu.press(view, -5, message(9));
        page(10);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return !game.showingMessage;
            }
        });
        // The reward is given only when the last page is closed: bombs go from 0 to 4, one item
        // counts, and rewardType is back at -1.
        assertEquals(4, game.bombCount);
        assertEquals(1, game.itemsCollected);
        assertEquals(0, game.elements[2][3]);
        assertEquals(-1, game.rewardType);
    }

    @Test
    public void theOpenedDoorStartsTheCameraPan() throws Exception {
        mission(1);
        // objects[0][4] at -1 marks the door as opened, which also leaves events[7][2] at -1.
        use(490, 117, new Emu.Cond() {
            public boolean ok() {
                return game.objects[0][4] == -1;
            }
        });
        assertEquals(-1, game.events[7][2]);
        use(522, 117, message(11));
        Emu.play(view);
        // The pan is measured from the camera as it stands once the message is paged: it must move
        // at least 200 right, then come back within 60 of the start once animTimer is -1.
        final int from = view.renderer.cameraX;
        Emu.waitFor("the pan", new Emu.Cond() {
            public boolean ok() {
                return view.renderer.cameraX >= from + 200;
            }
        });
        Emu.waitFor("the pan back", new Emu.Cond() {
            public boolean ok() {
                return game.animTimer == -1;
            }
        });
        assertTrue(view.renderer.cameraX < from + 60);
    }

    // The first mission from its briefing to its results; the score then enters the table by the
    // name Form, and the second mission stays unlocked after a restart.
    @Test
    public void aMissionPlayedToItsEndShowsTheResultsAndUnlocksTheNext() throws Exception {
        // Wiped so the file store starts empty and the scores record written later is record 1.
        Emu.wipeStores();
        view = Emu.toMission(1, "--rms", "file").gameView;
        game = view.engine;
        use(490, 117, new Emu.Cond() {
            public boolean ok() {
                return game.objects[0][4] == -1;
            }
        });
        use(578, 61, new Emu.Cond() {
            public boolean ok() {
                return game.showingMessage;
            }
        });
        // The event chain shows messages and runs animations one after another, so play is
        // repeated until events[5][0] is 1 with no message and no animation running.
        while (game.events[5][0] != 1 || game.showingMessage || game.animTimer != -1) {
            Emu.play(view);
            Thread.sleep(100);
        }
        assertEquals(-1, game.events[4][2]);
        use(706, 61, message(7));
        Emu.play(view);
        assertEquals(-1, game.events[11][2]);
        use(562, 117, new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - game.targetX) <= 5 && Math.abs(game.playerY - game.targetY) <= 5;
            }
        });
        use(418, 61, message(15));
        Emu.play(view);
        Emu.waitFor("the lamp", message(9));
        Emu.play(view);
        Emu.waitFor("the results", new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
        // On the results, stage 10 holds the unlock: two missions selectable and nextStage 1, the
        // zero-based index of mission 2.
        assertEquals(10, game.stage);
        assertEquals(2, game.itemsCollected);
        assertEquals(2, game.selectableCount);
        assertEquals(1, game.nextStage);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state == 1 && game.gameMode == 1;
            }
        });
        // The score of 40 earned in mission 1 carries into mission 2 (gameMode 1).
        assertEquals(40, game.score);
        Emu.play(view);
        Emu.press(view, -7, new Emu.Cond() {
            public boolean ok() {
                return game.stage == 6;
            }
        });
        Emu.quit(view);
        final PhantomMIDlet m = view.midlet;
        // After the quit's results, fire brings up the name form, which shows as a non-null
        // saveCommand.
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return m.saveCommand != null;
            }
        });
        m.nameField.setString("GHOST");
        // The command is called directly with a null displayable, as the form's save key would
        // call it.
        m.commandAction(m.saveCommand, null);
        assertEquals(7, game.stage);
        assertEquals("GHOST", game.highScoreNames[0]);
        assertEquals(40, game.highScores[0]);
        RecordStore store = RecordStore.openRecordStore("scores", false);
        // Record 1 holds the table as a UTF name followed by a short score, starting with the new
        // top entry.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("GHOST", in.readUTF());
        assertEquals(40, in.readShort());
        Emu.stopAll();
        // A fresh start on the same file store still has two missions selectable.
        assertEquals(2, Emu.start("--rms", "file").gameView.engine.selectableCount);
    }

    void walk(int x, int y) throws Exception {
        // The 5-pixel slack matches the target the player walks toward, not the cursor spot, since
        // the cursor stops up to a step away.
        use(x, y, new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - game.targetX) <= 5 && Math.abs(game.playerY - game.targetY) <= 5;
            }
        });
    }

    // An enemy that is after the player (chasing, shooting, hurting; the commander at the prisoners) and near.
    boolean engaged() {
        // Rows whose e[0] is -1 or 4 are skipped, and e[11] must be above 0; for e[0] 5 any e[3]
        // under 10 counts, otherwise e[3] from 2 to 7 or exactly 10. Near means under 150 across
        // and 160 down: an enemy at (500,300) engages a player at (380,200) (120 and 100 away) but
        // not one at (340,200) (160 across).
        for (short[] e : game.enemies)
            if (e[0] != -1 && e[0] != 4 && e[11] > 0 && (e[0] == 5 ? e[3] < 10 : e[3] >= 2 && e[3] <= 7 || e[3] == 10)
                    && Math.abs(e[1] - game.playerX) < 150 && Math.abs(e[2] - game.playerY) < 160)
                return true;
        return false;
    }

    // Locks onto the nearest enemy in sight (key 9) and fires once at its body; false when none is in sight.
    boolean fire() throws Exception {
        // '9' goes in as its char code; the lock shows as cursorAction 2 or 3 and is waited for up
        // to 30 × 10 ms.
        view.keyPressed('9');
        for (int wait = 0; wait < 30 && game.cursorAction != 2 && game.cursorAction != 3; wait++)
            Thread.sleep(10);
        view.keyReleased('9');
        if (game.cursorAction != 2 && game.cursorAction != 3)
            return false;
        // The shot counts once rounds changes, waited for up to 60 × 10 ms; true is returned even
        // if it never changes, as long as the lock was made.
        int before = game.rounds;
        view.keyPressed(-5);
        for (int wait = 0; wait < 60 && game.rounds == before; wait++)
            Thread.sleep(10);
        view.keyReleased(-5);
        Thread.sleep(150);
        return true;
    }

    void fight() throws Exception {
        // At most 40 rounds, each paging a message or firing, sleeping 100 ms when nothing is in
        // sight; it stops early once play leaves state 1 or no enemy is engaged and no message
        // shows.
        for (int tries = 0; tries < 40 && view.state == 1 && (engaged() || game.showingMessage); tries++)
            if (game.showingMessage)
                Emu.play(view);
            else if (!fire())
                Thread.sleep(100);
    }

    // Fires on (x, y) once, without waiting for what it does.
    void tap(int x, int y) throws Exception {
        // The 60 ms hold is shorter than press uses and a missed press is not repeated here; go
        // makes up for it by tapping again.
        Emu.cursorTo(view, x, y);
        view.keyPressed(-5);
        Thread.sleep(60);
        view.keyReleased(-5);
    }

    // Walks to (x, y) as walk does, stopping to fight the enemies that come on the way.
    void go(int x, int y) throws Exception {
        // Ten rounds of fighting, then a tap and a wait of up to 100 × 100 ms for the player to
        // stand still at the target. An engaged enemy breaks the wait so the next round fights it.
        // The goal gets 12 pixels of slack because the tap lands within a cursor step (up to 8) of
        // (x, y).
        for (int tries = 0; tries < 10 && view.state == 1; tries++) {
            fight();
            if (Math.abs(game.playerX - x) <= 12 && Math.abs(game.playerY - y) <= 12)
                return;
            tap(x, y);
            for (int wait = 0; wait < 100 && !engaged(); wait++) {
                if (game.showingMessage)
                    Emu.play(view);
                if (Math.abs(game.playerX - game.targetX) <= 5 && Math.abs(game.playerY - game.targetY) <= 5 && !game.animating)
                    break;
                Thread.sleep(100);
            }
        }
        assertTrue("go to " + x + "," + y + Emu.dump(), Math.abs(game.playerX - x) <= 12 && Math.abs(game.playerY - y) <= 12);
    }

    @Test
    public void theSecondMissionsAlarmCountsDownAndBringsTheCommander() throws Exception {
        // Walking to (400,300) raises the alarm; fight must leave enemy 0 with e[11] at 0 before
        // the countdown starts.
        mission(2);
        walk(400, 300);
        Emu.waitFor("the alarm", new Emu.Cond() {
            public boolean ok() {
                return game.alertedGuards > 0;
            }
        });
        fight();
        assertEquals(0, game.enemies[0][11]);
        Emu.waitFor("the countdown", new Emu.Cond() {
            public boolean ok() {
                return game.alarmMeter > 0;
            }
        });
        // The commander may take longer than the 20-second default, so 40 s is allowed.
        Emu.waitFor("the commander", new Emu.Cond() {
            public boolean ok() {
                return game.enemies[12][3] == 7;
            }
        }, 40000);
        assertTrue(game.animating);
        assertEquals(1, game.regions[12][13]);
        assertEquals(1, game.regions[16][13]);
    }

    void goAll(int[][] route) throws Exception {
        // Spots are taken in order; one that is not reached fails in go and ends the route.
        for (int[] spot : route)
            go(spot[0], spot[1]);
    }

    // Fires on (x, y) and pages the messages that come until done.
    void reach(int x, int y, Emu.Cond done) throws Exception {
        // fight goes first so the tap is not spent while an enemy is engaged; the wait is up to
        // 200 × 100 ms, paging any message on the way.
        fight();
        tap(x, y);
        for (int wait = 0; wait < 200 && !done.ok(); wait++) {
            if (game.showingMessage)
                Emu.play(view);
            Thread.sleep(100);
        }
        assertTrue(Emu.dump(), done.ok());
    }

    // The second mission won by play: the key panel, past the guard rooms to the east wing door, the commander
    // shot before he has shot all the prisoners, the prisoners freed, the results.
    @Test
    public void theSecondMissionIsWonWithoutTheAlarm() throws Exception {
        mission(2);
        use(368, 440, message(5));
        Emu.play(view);
        // The key panel's message gives the mission its 8 bombs.
        assertEquals(8, game.bombCount);
        goAll(new int[][] {{480, 480}, {560, 480}, {624, 500}, {624, 600}});
        reach(612, 670, new Emu.Cond() {
            public boolean ok() {
                return game.objects[0][4] == -1 && !game.showingMessage && game.animTimer == -1;
            }
        });
        goAll(new int[][] {{624, 710}, {700, 730}, {780, 730}, {860, 730}, {880, 660}, {880, 600}, {880, 520}, {880, 400}, {840, 350}});
        // At the east wing door the commander must be in state 12 before the prisoners are freed
        // at (832,320).
        assertEquals(12, game.enemies[12][3]);
        use(832, 320, message(7));
        Emu.play(view);
        Emu.waitFor("the results", new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
        // Won without the alarm: no guard alerted and ammunition left.
        assertEquals(0, game.alertedGuards);
        assertTrue(game.ammo > 0);
    }

    // Walks toward (x, y), kept inside the commander's hall.
    void toward(int x, int y) throws Exception {
        // Clamped to x 40 to 300 and y 40 to 270, so (350, 20) becomes (300, 40); the 600 ms walk
        // is not checked.
        tap(Math.max(40, Math.min(300, x)), Math.max(40, Math.min(270, y)));
        Thread.sleep(600);
    }

    // Missions 4 to 7 played from the mission select: the fortress with its two ammunition belts, the maze by the
    // hints of its terminal, the halls cleared one by one, the commander and the guards he calls; the ending.
    @Test
    public void theLastMissionsArePlayedFromTheFortressToTheEnding() throws Exception {
        mission(4);
        // This fire is done once the player stands at x 480 and the fade is over; the fortress
        // start gives 22 rounds, and walking to (600,128) makes it 33.
        use(304, 128, new Emu.Cond() {
            public boolean ok() {
                return game.playerX == 480 && view.loadProgress == 0;
            }
        });
        assertEquals(22, game.startRounds);
        go(600, 128);
        assertEquals(33, game.startRounds);
        use(704, 128, new Emu.Cond() {
            public boolean ok() {
                return game.gameMode == 4;
            }
        });
        Emu.play(view);
        // The terminal at (128,128) shows one page; its page number from 1 to 4 picks the door to
        // fire on from this table, and each door taken raises puzzleStep by one until the sixth
        // opens mission 5 (gameMode 5).
        int[][] doors = {{128, 24}, {232, 128}, {24, 128}, {128, 232}};
        for (int step = 1; step <= 6; step++) {
            use(128, 128, new Emu.Cond() {
                public boolean ok() {
                    return game.showingMessage;
                }
            });
            int[] door = doors[view.pageIndex - 1];
            Emu.play(view);
            final int next = step;
            use(door[0], door[1], new Emu.Cond() {
                public boolean ok() {
                    return game.puzzleStep == next || game.gameMode == 5;
                }
            });
        }
        Emu.play(view);
        assertEquals(5, game.gameMode);
        assertEquals(33, game.rounds);
        for (int hall = 0; hall < 5; hall++) {
            // Hall h has its shutter at objects[h + 5] and its reach spot at x 150 + 160h, so hall
            // 2 is at (470,248) with shutter 7; it is done when objects[s][3] equals objects[s][5]
            // and nothing is targeted.
            final int shutter = hall + 5;
            // Fires until objects[hall][4] is 1, giving up after 100 rounds.
            for (int tries = 0; tries < 100 && game.objects[hall][4] != 1; tries++)
                if (!fire())
                    Thread.sleep(100);
            reach(150 + 160 * hall, 248, new Emu.Cond() {
                public boolean ok() {
                    return game.objects[shutter][3] == game.objects[shutter][5] && game.targetObject == -1;
                }
            });
            assertEquals(1, game.regions[hall + 2][13]);
            go(180 + 160 * hall, 290);
        }
        reach(968, 288, new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state == 1 && game.gameMode == 6;
            }
        });
        Emu.play(view);
        // Mission 7 starts with 44 rounds.
        assertEquals(44, game.rounds);
        // Up to 600 rounds: page a message, fire if something is in sight, or else walk below the
        // first guard (1 to 3) with e[0] 0 and e[3] 14.
        for (int tries = 0; tries < 600 && view.state == 1; tries++) {
            if (game.showingMessage)
                Emu.play(view);
            else if (!fire())
                for (int guard = 1; guard < 4; guard++)
                    if (game.enemies[guard][0] == 0 && game.enemies[guard][3] == 14) {
                        toward(game.enemies[guard][1], game.enemies[guard][2] + 24);
                        break;
                    }
            // Every 20th round the player is kept near enemy 0: if the sum of the x and y
            // distances is over 120, the player walks to 60 right of it and 40 above it, clamped
            // by toward.
            if (!game.showingMessage && tries % 20 == 19 && Math.abs(game.playerX - game.enemies[0][1]) + Math.abs(game.playerY - game.enemies[0][2]) > 120)
                toward(game.enemies[0][1] + 60, game.enemies[0][2] - 40);
            Thread.sleep(100);
        }
        Emu.waitFor("the results", new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
        assertEquals(1, game.events[1][0]);
        // each jump of the commander beside the player counts the free directions afresh
        assertTrue(game.freeDirections <= 8);
    }
}
