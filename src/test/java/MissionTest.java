import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest {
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
                return view.state == 1 && game.animating2;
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
                return !game.animating2;
            }
        });
        Emu.waitFor("the fade", new Emu.Cond() {
            public boolean ok() {
                return view.loadProgress == 0;
            }
        });
        assertEquals(387, game.playerX);
        assertTrue(Emu.tile(game, game.playerX, game.playerY) < 65);
        assertEquals(1, Emu.region(game, game.playerX, game.playerY));
    }
}
