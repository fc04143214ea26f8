/*
 * Checks that the first mission opens with its four-page briefing at its start spot. It then
 * checks that each later mission loads with the player on a map tile below 65 inside a region, and
 * with as many texts as its last page start says. The second test moves from one mission to the
 * next by setting nextStage and actionKind. It then waits either for the results and a fire or,
 * for mission 5, straight for play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MissionTest {
    @After
    public void end() throws Exception {
        Emu.stopAll();
    }

    @Test
    public void theFirstMissionStartsWithItsBriefing() throws Exception {
        PhantomMIDlet m = Emu.toMenu();
        final GameView view = m.gameView;
        final GameLoop game = view.engine;
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.stage == 1;
            }
        });
        assertEquals(1, game.selectableCount);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state != 2;
            }
        });
        Emu.waitFor("the briefing", new Emu.Cond() {
            public boolean ok() {
                return view.state == 1 && game.showingMessage;
            }
        });
        assertEquals(0, game.gameMode);
        assertEquals(387, game.playerX);
        assertEquals(117, game.playerY);
        assertEquals(1, view.pageIndex);
        assertTrue(game.texts[0].length() > 0);
        for (int page = 2; page <= 4; page++) {
            final int next = page;
            Emu.press(view, -5, new Emu.Cond() {
                public boolean ok() {
                    return view.pageIndex == next;
                }
            });
        }
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return !game.showingMessage;
            }
        });
        Emu.waitFor("the fade", new Emu.Cond() {
            public boolean ok() {
                return view.loadProgress == 0;
            }
        });
        assertEquals(387, game.playerX);
        // The tile is the low 12 bits of the map cell under the player, and region 1 holds the
        // start spot.
        assertTrue(Emu.tile(game, game.playerX, game.playerY) < 65);
        assertEquals(1, Emu.region(game, game.playerX, game.playerY));
    }

    // Each mission is reached as the game reaches it: the end of the one before sets the next and
    // shows the results (missions 1-4, 6, 7), or mission 4's east door takes the player into mission 5.
    @Test
    public void everyMissionLoadsAndIsPlayed() throws Exception {
        final GameView view = Emu.toMission().gameView;
        final GameLoop game = view.engine;
        // Rows are gameMode, start x and start y; row 0 is mission 1, which the loop does not
        // enter again.
        int[][] starts = {{0, 387, 117}, {1, 168, 456}, {2, 216, 272}, {3, 136, 64}, {4, 48, 128}, {5, 40, 288}, {6, 192, 88}};
        for (int n = 1; n < 7; n++) {
            game.nextStage = (byte) n;
            // n is the zero-based mode entered, so n 4 is mission 5, which needs no fire on a
            // results screen.
            game.actionKind = (byte) (n == 4 ? 2 : 0);
            if (n != 4) {
                Emu.waitFor("the results", new Emu.Cond() {
                    public boolean ok() {
                        return view.state == 7;
                    }
                });
                view.keyPressed(-5);
            }
            final int mode = n;
            Emu.waitFor("mission " + (n + 1), new Emu.Cond() {
                public boolean ok() {
                    return view.state == 1 && game.gameMode == mode;
                }
            });
            // Released even when n is 4 and no key was pressed.
            view.keyReleased(-5);
            Emu.play(view);
            assertEquals(starts[n][1], game.playerX);
            assertEquals(starts[n][2], game.playerY);
            assertTrue(Emu.tile(game, game.playerX, game.playerY) < 65);
            assertTrue(Emu.region(game, game.playerX, game.playerY) > 0);
            // The last entry of pageStarts for mode n equals the count of texts loaded.
            assertEquals(view.pageStarts[n][view.pageStarts[n].length - 1], game.texts.length);
        }
    }
}
