/*
 * Boots through Emu.toMenu and checks the data loaded for the main menu: music on, 95 messages
 * starting with "New Game", 490 tile entries, and selection 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void end() throws Exception {
        Emu.stopAll();
    }

    @Test
    public void soundPromptSplashAndTitleLeadToTheMainMenu() throws Exception {
        PhantomMIDlet m = Emu.toMenu();
        GameLoop game = m.gameView.engine;
        assertEquals(1, game.musicOn);
        assertEquals("New Game", game.messages[0]);
        assertEquals(95, game.messages.length);
        assertEquals(490, m.gameView.renderer.tileInfo.length);
        assertEquals(0, m.gameView.selection);
    }
}
