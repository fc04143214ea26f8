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
        Emu.press(view, -1, new Emu.Cond() {
            public boolean ok() {
                return view.selection == 2;
            }
        });
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.stage == 8;
            }
        });
        Emu.press(view, -1, new Emu.Cond() {
            public boolean ok() {
                return view.selection == 3;
            }
        });
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state == 7;
            }
        });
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
}
