import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

// Mission events as a player meets them: triggers, messages, rewards, sequences, results.
public class EventTest {
    GameView view;
    GameLoop game;

    @After
    public void end() throws Exception {
        Emu.stopAll();
    }

    void mission(int n) throws Exception {
        view = Emu.toMission(n).gameView;
        game = view.engine;
    }

    // Fires on the cursor's spot (moved there first) and waits until the player has done what fire asked.
    void use(int x, int y, Emu.Cond done) throws Exception {
        Emu.cursorTo(view, x, y);
        final int goalX = game.goalX, goalY = game.cursor;
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.goalX != goalX || game.cursor != goalY || game.animating2;
            }
        });
        Emu.waitFor("fire at " + x + "," + y, done);
    }

    void page(final int to) throws Exception {
        Emu.press(view, to > view.pageIndex ? -5 : -3, new Emu.Cond() {
            public boolean ok() {
                return view.pageIndex == to;
            }
        });
    }

    Emu.Cond message(final int page) {
        return new Emu.Cond() {
            public boolean ok() {
                return game.animating2 && view.pageIndex == page;
            }
        };
    }

    @Test
    public void anEventFiresPagesItsMessagesGivesItsRewardAndOpensTheNext() throws Exception {
        mission(1);
        assertEquals(0, game.bombCount);
        use(418, 61, message(9));
        assertEquals(1, game.cellStates[10][0]);
        assertEquals(1, game.cellStates[11][0]);
        page(10);
        page(9);
        Emu.press(view, -7, new Emu.Cond() {
            public boolean ok() {
                return view.state == 2 && game.stage == 6;
            }
        });
        Emu.press(view, -5, message(9));
        page(10);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return !game.animating2;
            }
        });
        assertEquals(4, game.bombCount);
        assertEquals(1, game.hitCount);
        assertEquals(0, game.blocks[2][3]);
        assertEquals(-1, game.rewardType);
    }

    @Test
    public void theOpenedDoorStartsTheCameraPan() throws Exception {
        mission(1);
        use(490, 117, new Emu.Cond() {
            public boolean ok() {
                return game.objects[0][4] == -1;
            }
        });
        assertEquals(-1, game.cellStates[7][2]);
        use(522, 117, message(11));
        Emu.play(view);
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
                return game.animating2;
            }
        });
        while (game.cellStates[5][0] != 1 || game.animating2 || game.animTimer != -1) {
            Emu.play(view);
            Thread.sleep(100);
        }
        assertEquals(-1, game.cellStates[4][2]);
        use(706, 61, message(7));
        Emu.play(view);
        assertEquals(-1, game.cellStates[11][2]);
        use(562, 117, new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - game.goalX) <= 5 && Math.abs(game.playerY - game.cursor) <= 5;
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
        assertEquals(10, game.stage);
        assertEquals(2, game.hitCount);
        assertEquals(2, game.selectableCount);
        assertEquals(1, game.difficulty2);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state == 1 && game.gameMode == 1;
            }
        });
        assertEquals(40, game.mapWidth);
        Emu.play(view);
        Emu.press(view, -7, new Emu.Cond() {
            public boolean ok() {
                return game.stage == 6;
            }
        });
        Emu.quit(view);
        final PhantomMIDlet m = view.midlet;
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return m.saveCommand != null;
            }
        });
        m.nameField.setString("GHOST");
        m.commandAction(m.saveCommand, null);
        assertEquals(7, game.stage);
        assertEquals("GHOST", game.debugNames[0]);
        assertEquals(40, game.counters[0]);
        RecordStore store = RecordStore.openRecordStore("scores", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("GHOST", in.readUTF());
        assertEquals(40, in.readShort());
        Emu.stopAll();
        assertEquals(2, Emu.start("--rms", "file").gameView.engine.selectableCount);
    }

    void walk(int x, int y) throws Exception {
        use(x, y, new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - game.goalX) <= 5 && Math.abs(game.playerY - game.cursor) <= 5;
            }
        });
    }

    // Locks onto the enemy (key 9) and fires until it is hit once.
    void shoot(final int enemy) throws Exception {
        final int health = game.enemies[enemy][11];
        for (int tries = 0; tries < 10 && game.enemies[enemy][11] == health; tries++) {
            Emu.press(view, '9', new Emu.Cond() {
                public boolean ok() {
                    return game.touchX == game.enemies[enemy][1] && (game.aiState == 2 || game.aiState == 3);
                }
            });
            view.keyPressed(-5);
            for (int wait = 0; wait < 100 && game.enemies[enemy][11] == health; wait++)
                Thread.sleep(10);
            view.keyReleased(-5);
        }
        assertTrue(Emu.dump(), game.enemies[enemy][11] < health);
        Thread.sleep(250);
    }

    void kill(int enemy) throws Exception {
        while (game.enemies[enemy][11] > 0) {
            shoot(enemy);
            assertEquals(Emu.dump(), 1, view.state);
        }
    }

    @Test
    public void theSecondMissionsAlarmCountsDownAndBringsTheCommander() throws Exception {
        mission(2);
        walk(330, 300);
        Emu.waitFor("the alarm", new Emu.Cond() {
            public boolean ok() {
                return game.ammo2 > 0;
            }
        });
        kill(0);
        Emu.waitFor("the countdown", new Emu.Cond() {
            public boolean ok() {
                return game.fallTimer > 0;
            }
        });
        Emu.waitFor("the commander", new Emu.Cond() {
            public boolean ok() {
                return game.enemies[12][3] == 7;
            }
        }, 40000);
        assertTrue(game.animating);
        assertEquals(1, game.nodes[12][13]);
        assertEquals(1, game.nodes[16][13]);
    }

    @Test
    public void theFortressDoorsMoveThePlayerAndTheMazeCountsTheRightDoors() throws Exception {
        mission(4);
        use(304, 128, new Emu.Cond() {
            public boolean ok() {
                return game.playerX == 480 && view.loadProgress == 0;
            }
        });
        assertEquals(3, game.gameMode);
        walk(600, 128);
        use(704, 128, new Emu.Cond() {
            public boolean ok() {
                return game.gameMode == 4;
            }
        });
        Emu.play(view);
        assertEquals(48, game.playerX);
        assertEquals(1, game.switchVariant);
        assertEquals(0, game.frameCounter);
        use(128, 24, new Emu.Cond() {
            public boolean ok() {
                return game.frameCounter == 1 && game.playerY == 208;
            }
        });
        assertEquals(128, game.playerX);
    }

    @Test
    public void clearingAHallShowsItsSwitchAndTheShutterSlideOpensTheNextHall() throws Exception {
        view = Emu.toLaterMission(6);
        game = view.engine;
        for (int e = 0; e < 6; e++)
            assertEquals(0, game.enemies[e][0]);
        assertEquals(4, game.enemies[6][0]);
        for (int e = 5; e >= 0; e--)
            kill(e);
        Emu.waitFor("the switch", new Emu.Cond() {
            public boolean ok() {
                return game.objects[0][4] == 1;
            }
        });
        assertEquals(-1, game.nodes[2][13]);
        use(150, 248, message(5));
        Emu.play(view);
        Emu.waitFor("the shutter", new Emu.Cond() {
            public boolean ok() {
                return game.objects[5][3] == game.objects[5][5] && game.activeLayer == -1;
            }
        });
        assertEquals(1, game.nodes[2][13]);
        assertEquals(0, game.enemies[6][0]);
        assertEquals(0, game.enemies[9][0]);
    }

    @Test
    // The fight itself is not played: the commander's last hit is set as hitEnemy sets a kill.
    public void theLastMissionsCommanderArrivesCallsHisGuardsAndHisEndShowsTheEnding() throws Exception {
        view = Emu.toLaterMission(7);
        game = view.engine;
        Emu.waitFor("the commander's entrance", new Emu.Cond() {
            public boolean ok() {
                return game.animTimer == -1 && game.blocks[0][3] == -1;
            }
        });
        assertEquals(112, game.enemies[0][1]);
        while (game.enemies[0][11] > 18)
            shoot(0);
        Emu.waitFor("his guards", new Emu.Cond() {
            public boolean ok() {
                return game.enemies[1][0] == 0 || game.enemies[2][0] == 0 || game.enemies[3][0] == 0;
            }
        });
        game.enemies[0][11] = 0;
        game.enemies[0][3] = 12;
        Emu.waitFor("the last message", message(3));
        Emu.play(view);
        Emu.waitFor("the ending", new Emu.Cond() {
            public boolean ok() {
                return view.state == 14;
            }
        });
        Emu.waitFor("the results", new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
    }
}
