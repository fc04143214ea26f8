/*
 * Drives the main menu and its screens (help, high scores, settings, reset, exit) by key codes,
 * checking stage and selection after each key. toMenu keeps the MIDlet, its view and its engine in
 * fields that key reads, and key presses until both stage and selection match. Tests that run on a
 * file store wipe the stores first and stop and restart the MIDlet to see what was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @After
    public void end() throws Exception {
        Emu.stopAll();
    }

    PhantomMIDlet m;
    GameView view;
    GameLoop game;

    void toMenu(String... extra) throws Exception {
        m = Emu.toMenu(extra);
        view = m.gameView;
        game = view.engine;
    }

    /**
     * -1 and -2 move the selection up and down and wrap: from selection 0, up lands on 5.
     */
    void key(int code, final int stage, final int selection) throws Exception {
        Emu.press(view, code, new Emu.Cond() {
            public boolean ok() {
                return game.stage == stage && view.selection == selection;
            }
        });
    }

    @Test
    public void helpScrollsAndReturnsOnItsEntry() throws Exception {
        toMenu();
        key(-1, 0, 5);
        key(-2, 0, 0);
        key(-2, 0, 1);
        key(-5, 3, 0);
        assertFalse(view.showUpArrow);
        view.keyPressed(-2);
        Emu.waitFor("the end of the text", new Emu.Cond() {
            public boolean ok() {
                return !view.showDownArrow;
            }
        });
        view.keyReleased(-2);
        // Scrolling stops at 17 (29 less 12), where the down arrow goes away.
        assertEquals(29 - 12, game.textScroll);
        assertTrue(view.showUpArrow);
        Emu.press(view, -1, new Emu.Cond() {
            public boolean ok() {
                return game.textScroll == 0;
            }
        });
        key(-6, 0, 1);
    }

    @Test
    public void highScoresComeFromTheStore() throws Exception {
        Emu.wipeStores();
        toMenu("--rms", "file");
        // The scores record is five pairs of a UTF name and a short score, from 500 down to 100;
        // the restart makes the table shown come from this record.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            data.writeUTF("NAME" + i);
            data.writeShort(500 - i * 100);
        }
        RecordStore store = RecordStore.openRecordStore("scores", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Emu.stop(m);
        toMenu("--rms", "file");
        key(-2, 0, 1);
        key(-2, 0, 2);
        key(-5, 7, -1);
        assertEquals("NAME0", game.highScoreNames[0]);
        assertEquals(100, game.highScores[4]);
        key(-5, 0, 2);
    }

    @Test
    public void settingsAreKeptAcrossARestart() throws Exception {
        Emu.wipeStores();
        toMenu("--rms", "file");
        key(-1, 0, 5);
        key(-1, 0, 4);
        key(-1, 0, 3);
        key(-5, 2, 0);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.musicOn == 0;
            }
        });
        // With music off, asking for a track leaves currentTrack at 0.
        view.playTrack(1);
        assertEquals(0, view.currentTrack);
        key(-1, 2, 2);
        key(-5, 0, 3);
        Emu.stop(m);
        m = Emu.start("--rms", "file");
        assertEquals(0, m.gameView.engine.musicOn);
        // Settings alone do not unlock a mission: one stays selectable.
        assertEquals(1, m.gameView.engine.selectableCount);
    }

    @Test
    public void resetEmptiesTheTableAndTheStore() throws Exception {
        // A memory store needs no wipe; the reset must still write record 1 of scores with AAAAA
        // and 0.
        toMenu();
        game.highScoreNames[0] = "ZZZZZ";
        game.highScores[0] = 900;
        key(-2, 0, 1);
        key(-2, 0, 2);
        key(-2, 0, 3);
        key(-5, 2, 0);
        key(-2, 2, 1);
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return game.stage == 7;
            }
        });
        assertEquals("AAAAA", game.highScoreNames[0]);
        assertEquals(0, game.highScores[0]);
        RecordStore store = RecordStore.openRecordStore("scores", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("AAAAA", in.readUTF());
        assertEquals(0, in.readShort());
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        toMenu();
        key(-1, 0, 5);
        key(-5, 5, 2);
        key(-2, 5, 1);
        key(-2, 5, 2);
        key(-5, 0, 5);
        key(-5, 5, 2);
        key(-1, 5, 1);
        // Pressed once and left held, since the condition waits for the MIDlet to end rather than
        // for a screen.
        view.keyPressed(-5);
        Emu.waitFor("the MIDlet to end", new Emu.Cond() {
            public boolean ok() {
                return !view.running && MIDletBridge.getCurrentMIDlet() != m;
            }
        });
        RecordStore store = RecordStore.openRecordStore("S", false);
        // After the exit, the first byte of record 1 in store S is 1.
        assertEquals(1, store.getRecord(1)[0]);
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }
}
