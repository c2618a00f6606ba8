/*
 * The constructor builds the game canvas, whose thread starts at once; startApp loads scores and
 * sound, then shows the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RagMerchant extends MIDlet {
    Display display;
    CubeTrixGame gameCanvas;
    public RagMerchant() {
    	display = Display.getDisplay(this);
    	gameCanvas = new CubeTrixGame(display,this);
    }
    public final void startApp() {
		gameCanvas.changeScreen(CubeTrixGame.GAME_LOAD);						
        display.setCurrent(gameCanvas);
    }
	public final void pauseApp() {
	
    }
    public final void destroyApp(boolean unconditional) {
    }
}
