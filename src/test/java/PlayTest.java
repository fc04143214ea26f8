/*
 * Drives the game through the Emu helpers as a player would. Each test loads a mission, moves the
 * cursor or presses keys, and asserts on public fields of the GameView and its GameLoop. The
 * fields view and game are shared by every helper, so each test assigns them before anything else
 * runs. Most presses carry an Emu.Cond whose ok() names the state the test expects next.
 * Emu.stopAll runs after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// Playing the first mission (the scope: the second) as a player would.
public class PlayTest {
    /**
     * Assigned by first() or at the top of a test; fire and every Emu call here take it, so it
     * must be set before either is used.
     */
    GameView view;
    /**
     * The GameLoop behind view, read directly for cursor, player, enemy, region and event fields.
     */
    GameLoop game;

    /**
     * Uses Emu.toMission() with no argument; tests that need another mission assign view and game
     * themselves instead.
     */
    void first() throws Exception {
        view = Emu.toMission().gameView;
        game = view.engine;
    }

    @After
    public void end() throws Exception {
        // JUnit runs this after each test, whether it passed or failed, so Emu.stopAll() is called
        // before the next test loads.
        Emu.stopAll();
    }

    void fire(Emu.Cond seen) throws Exception {
        // Every fire in these tests is key code -5, paired with the condition the caller expects
        // afterwards.
        Emu.press(view, -5, seen);
    }

    void waitFor(String what, Emu.Cond c) throws Exception {
        Emu.waitFor(what, c);
    }

    @Test
    public void theCursorMovesAndTellsWhatFireDoes() throws Exception {
        first();
        // The cursor starts at x 386. Each later spot pairs an action with a cursor sprite id:
        // action 0 shows 183, and actions 1 to 4 show 184 plus the action, e.g. 4 gives 188.
        assertEquals(386, game.cursorX);
        Emu.cursorTo(view, 394, 117);
        assertEquals(394, game.cursorX);
        assertEquals(0, game.cursorAction);
        assertEquals(183, game.cursorTile);
        Emu.cursorTo(view, 418, 61);
        assertEquals(1, game.cursorAction);
        assertEquals(185, game.cursorTile);
        Emu.cursorTo(view, 418, 29);
        assertEquals(4, game.cursorAction);
        assertEquals(188, game.cursorTile);
        Emu.cursorTo(view, 266, 189);
        assertEquals(2, game.cursorAction);
        assertEquals(186, game.cursorTile);
        Emu.cursorTo(view, 266, 161);
        assertEquals(3, game.cursorAction);
        assertEquals(187, game.cursorTile);
        // Once the cursor reaches x 266, the renderer's camera must have scrolled left of 328.
        assertTrue(view.renderer.cameraX < 328);
    }

    @Test
    public void aDoorOpensTheDarkRoomBehindIt() throws Exception {
        first();
        // Slot 13 of region 2 reads -1 before the door opens. The wait below expects 1 there and
        // expects the door object's slot 4 to be cleared to -1.
        assertEquals(-1, game.regions[2][13]);
        Emu.cursorTo(view, 490, 117);
        assertEquals(1, game.cursorAction);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.chasing;
            }
        });
        waitFor("the door to open", new Emu.Cond() {
            public boolean ok() {
                return game.regions[2][13] == 1 && game.objects[0][4] == -1;
            }
        });
        // After the door, slot 2 of event 7 must read -1, and the player must stand within 5
        // pixels of 472,136.
        assertEquals(-1, game.events[7][2]);
        assertTrue(Math.abs(game.playerX - 472) <= 5 && Math.abs(game.playerY - 136) <= 5);
    }

    @Test
    public void bodyAndHeadHitsAndAmmunition() throws Exception {
        first();
        // Holds enemy 2's array itself, so while the game changes it in place, the conditions
        // below see current values. Slot 11 drops from 4 (the value the out-of-ammunition test
        // keeps) to 2 on a body hit and to 0 on a head hit.
        final short[] guard = game.enemies[2];
        Emu.cursorTo(view, 266, 189);
        fire(new Emu.Cond() {
            public boolean ok() {
                return guard[11] == 2;
            }
        });
        // Each shot spends one round, leaving 10 here and 9 after the head shot, and the body hit
        // kills no one.
        assertEquals(10, game.rounds);
        assertEquals(0, game.killCount);
        waitFor("the guard to recover", new Emu.Cond() {
            public boolean ok() {
                return guard[3] < 10;
            }
        });
        // Aiming 28 pixels higher over the same guard changes the action from 2 to 3.
        Emu.cursorTo(view, 266, 161);
        assertEquals(3, game.cursorAction);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.killCount == 1;
            }
        });
        assertEquals(0, guard[11]);
        assertEquals(1, game.headShots);
        assertEquals(9, game.rounds);
    }

    @Test
    public void outOfAmmunitionNoShotIsFired() throws Exception {
        first();
        final short[] guard = game.enemies[2];
        // Rounds are set to 0 directly, so the shot below finds none; slot 11 of the guard stays
        // at 4 and outOfAmmo becomes true.
        game.rounds = 0;
        Emu.cursorTo(view, 266, 189);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.outOfAmmo;
            }
        });
        assertEquals(4, guard[11]);
        assertEquals(0, game.rounds);
    }

    @Test
    public void lockOnPicksTheNearestEnemyInSight() throws Exception {
        first();
        // Key '9' alone, with no cursor move before it, must bring the cursor to x 264 and set
        // moveMode to 1.
        Emu.press(view, '9', new Emu.Cond() {
            public boolean ok() {
                return game.cursorX == 264;
            }
        });
        assertEquals(200 - 22, game.cursorY);
        assertEquals(1, game.moveMode);
    }

    @Test
    public void aGuardInRangeLowersHealthUntilTheGameIsOverAndRetryReloads() throws Exception {
        first();
        // Fire at this spot makes the target equal the cursor. The guard then brings the player's
        // health below 30 and on to the game-over menu.
        Emu.cursorTo(view, 290, 189);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.targetX == game.cursorX;
            }
        });
        waitFor("the guard to hurt", new Emu.Cond() {
            public boolean ok() {
                return game.playerHealth < 30;
            }
        });
        waitFor("the game-over menu", new Emu.Cond() {
            public boolean ok() {
                return view.state == 2 && game.stage == 9;
            }
        });
        // The game-over menu opens on selection 3. Firing leaves state 2, and after Emu.play the
        // mission is back at 30 health, 11 rounds and player x 387.
        assertEquals(3, view.selection);
        fire(new Emu.Cond() {
            public boolean ok() {
                return view.state != 2;
            }
        });
        Emu.play(view);
        assertEquals(30, game.playerHealth);
        assertEquals(11, game.rounds);
        assertEquals(387, game.playerX);
    }

    @Test
    public void pauseResumesTheSameMomentAndQuitShowsTheResults() throws Exception {
        first();
        Emu.cursorTo(view, 402, 117);
        // Key -7 gives state 2 with stage 6; fire then returns to state 1 with the cursor still at
        // 402.
        Emu.press(view, -7, new Emu.Cond() {
            public boolean ok() {
                return view.state == 2 && game.stage == 6;
            }
        });
        Emu.press(view, -5, new Emu.Cond() {
            public boolean ok() {
                return view.state == 1;
            }
        });
        assertEquals(402, game.cursorX);
        // Calling hideNotify directly must leave the game at stage 6 in state 2. Emu.quit
        // afterwards must end with no message showing.
        view.hideNotify();
        assertEquals(6, game.stage);
        assertEquals(2, view.state);
        Emu.quit(view);
        assertFalse(game.showingMessage);
    }

    @Test
    public void thePlayerWalksToASpotInAnotherRegion() throws Exception {
        // The player starts in region 2, and the spot 168,360 lies in region 1; the walk must end
        // within 5 pixels of it.
        view = Emu.toMission(2).gameView;
        game = view.engine;
        assertEquals(2, Emu.region(game, game.playerX, game.playerY));
        Emu.cursorTo(view, 168, 360);
        assertEquals(0, game.cursorAction);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.targetRegion == 1;
            }
        });
        waitFor("the walk", new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - 168) <= 5 && Math.abs(game.playerY - 360) <= 5;
            }
        });
        assertEquals(1, Emu.region(game, game.playerX, game.playerY));
    }

    // The fortress's two rooms have no door between them: fire on the other room leaves the player where he is.
    @Test
    public void aSpotThatNoWayLeadsToLeavesThePlayerWhereHeIs() throws Exception {
        view = Emu.toMission(4).gameView;
        game = view.engine;
        Emu.cursorTo(view, 362, 128);
        assertEquals(0, game.cursorAction);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.targetRegion == 2;
            }
        });
        // No condition can mark a move that must not happen, so the test sleeps half a second and
        // checks the player is still at x 136 in region 1.
        Thread.sleep(500);
        assertEquals(136, game.playerX);
        assertEquals(1, Emu.region(game, game.playerX, game.playerY));
        // A spot in the player's own region is still reached: the target is 200,128, and the walk
        // ends within 5 pixels of it.
        Emu.cursorTo(view, 200, 128);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.targetX == game.cursorX;
            }
        });
        waitFor("the walk", new Emu.Cond() {
            public boolean ok() {
                return Math.abs(game.playerX - game.targetX) <= 5 && Math.abs(game.playerY - game.targetY) <= 5;
            }
        });
        assertEquals(128, game.targetY);
    }

    @Test
    public void theScopeTogglesAndItsShotSpendsABomb() throws Exception {
        view = Emu.toMission(2).gameView;
        game = view.engine;
        // The spot at 80,320 offers action 1. Using it shows a message, and once that has played
        // through, scopeUnlocked must be set.
        Emu.cursorTo(view, 80, 320);
        assertEquals(1, game.cursorAction);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.canAct;
            }
        });
        waitFor("the map on the wall", new Emu.Cond() {
            public boolean ok() {
                return game.showingMessage;
            }
        });
        Emu.play(view);
        assertTrue(game.scopeUnlocked);
        // Key '1' sets aimMode to 1. A shot then takes bombCount from 4 to 3 and leaves enemy 3
        // with 2 in slot 11, and a second '1' gives aimMode 2.
        Emu.press(view, '1', new Emu.Cond() {
            public boolean ok() {
                return game.aimMode == 1;
            }
        });
        assertEquals(4, game.bombCount);
        Emu.cursorTo(view, 202, 360);
        fire(new Emu.Cond() {
            public boolean ok() {
                return game.bombCount == 3;
            }
        });
        assertEquals(2, game.enemies[3][11]);
        Emu.press(view, '1', new Emu.Cond() {
            public boolean ok() {
                return game.aimMode == 2;
            }
        });
    }
}
