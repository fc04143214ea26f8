/*
 * Runs the MIDlet lifecycle around GameView. The constructor builds the canvas, and startApp shows
 * it and creates its GameLoop the first time. pauseApp sends a running game back to menu stage 6
 * just as hideNotify does, and destroyApp stops drawing and saves settings. The class also shows a
 * form asking for a high-score name and writes the result into the engine.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PhantomMIDlet extends javax.microedition.midlet.MIDlet implements javax.microedition.lcdui.CommandListener
{
	GameView gameView;
	TextField nameField;
	Command saveCommand;

	public PhantomMIDlet()
	{
		if (gameView == null)
			gameView = new GameView(this);
	}

	protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException
	{
		Display.getDisplay(this).setCurrent(gameView);
		// The engine is kept across resumes, so a paused game keeps its state.
		if (gameView.engine == null)
			gameView.engine = new GameLoop(gameView);
	}

	protected void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException
	{
		// Once running is false, paint draws only black.
		gameView.running = false;
		gameView.engine.saveSettings();
		notifyDestroyed();
	}

	protected void pauseApp()
	{
		if(gameView.state == gameView.stateGame && gameView.loadProgress < gameView.loadTarget) {
			gameView.engine.forceStop = true;
			gameView.engine.stage = 6;
			gameView.selection = 0;
			gameView.state = gameView.stateMenu;
			gameView.keysDown[gameView.keyActionIndex] = false;
			gameView.keysDown[GameView.FIRE] = false;
		}
	}

	protected void quitGame() 
	{
		try {
			gameView.running = false;
			destroyApp(true);
			notifyDestroyed();
		} catch(Exception e) {}
	}

	public void showNameEntry()
	{
		Form form = new Form("    High Score    ");
		form.append("Please Enter Name");
		// The name is limited to 5 characters.
		nameField = new TextField("", "", 5, TextField.ANY);
		form.append(nameField);
		saveCommand = new Command("Save", Command.BACK, 1);
		form.addCommand(saveCommand);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == saveCommand) {
			// Stores the name and score at engine.scoreRank and saves them. It then opens the
			// high-score menu (stage 7) with no row highlighted.
			gameView.engine.highScoreNames[gameView.engine.scoreRank] = nameField.getString();
			gameView.engine.highScores[gameView.engine.scoreRank] = gameView.engine.score;
			gameView.engine.saveScores();
			gameView.state = gameView.stateMenu;
			gameView.engine.stage = 7;
			gameView.selection = -1;
			gameView.showUpArrow = false;
			gameView.showDownArrow = false;
			System.gc();
		}
		// Any command returns the display to the canvas.
		Display.getDisplay(this).setCurrent(gameView);
		System.gc();
	}

}
