/*
 * Runs the intro sequence of a MIDP game: a splash image, a logo, a sound yes/no prompt, then a
 * title screen that waits for a key before handing control to the game menu. Each paint call draws
 * the current state, then updateState turns the pending phase value into the next state. Both the
 * frame counter and key handling write that phase. loadImages has to run before any drawing state
 * is painted, and the last step drops the images and switches screens.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
{

    public IntroScreen(CubeTrixGame game, int width, int height)
    {
        // 999 matches no branch in updateState, so nothing changes until a counter or key sets a
        // real phase.
        phase = 999;
        firstState = 2;
        itemIndices = null;
        // Seven top-left x,y pairs for the decorative items on the title screen. Negative values
        // leave an item partly off-screen.
        itemPositions = new int[][] {
            new int[] {4, 5}, new int[] {-8, 49}, new int[] {56, -12}, new int[] {70, 30}, new int[] {83, 43}, new int[] {90, 4}, new int[] {110, 80}
        };
        frameCount = 0;
        font = Font.getDefaultFont();
        this.game = game;
        screenWidth = width;
        screenHeight = height;
    }

    public final void onKey(int keyCode)
    {
        // In the sound prompt only the clear and start keys count. Any other key leaves the prompt
        // up.
        if(state == 4)
        {
            if(keyCode == game.keyClear)
            {
                game.soundEnabled = 0;
                phase = 3;
            } else
            if(keyCode == game.keyStart)
            {
                // The setting is stored before playSound so that the call gets the new value.
                game.soundEnabled = 1;
                game.playSound(true, 0, game.soundEnabled);
                phase = 3;
            }
        } else
        if(state == 5)
            phase = 4;
    }

    public final void paint(Graphics g)
    {
        graphics = g;
        if(state == 2)
        {
            advanceCounter();
            drawBackground();
        } else
        if(state == 3)
        {
            advanceCounter();
            drawLogo();
        } else
        if(state == 4)
            drawSoundPrompt();
        else
        if(state == 5)
            drawTitle();
        // Runs after drawing, so a new state first shows on the following frame.
        updateState();
    }

    // Applies the pending phase requested by key handling or the frame counter
    private void updateState()
    {
        if(phase == 1)
        {
            setState(3);
        } else
        if(phase == 2)
        {
            setState(4);
        } else
        if(phase == 3)
        {
            setState(5);
        } else
        if(phase == 4)
        {
            // Shows the loading image for one frame, then moves to phase 5. On the next paint the
            // screen is switched.
            game.showLoadingImage();
            phase++;
        } else
        if(phase == 5)
        {
            // State 99 matches no paint branch. Phase 999 stops any more transitions.
            setState(99);
            unloadImages();
            game.changeScreen(CubeTrixGame.GAME_MENU);
            phase = 999;
        }
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    public final void loadImages()
    {
        logoImage = CubeTrixGame.loadImage("/img/logo/logo");
        logoImage2 = CubeTrixGame.loadImage("/img/logo/logo2");
        titleImages = new Image[5];
        for(int i = 0; i < 5; i++)
            titleImages[i] = CubeTrixGame.loadImage("/img/title/t_" + i);

        itemImages = new Image[3];
        for(int j = 0; j < 3; j++)
            itemImages[j] = CubeTrixGame.loadImage("/img/play/item_" + (j + 2));

    }

    private void unloadImages()
    {
        System.gc();
        logoImage = null;
        logoImage2 = null;
        titleImages = null;
        itemImages = null;
    }

    // Counts frames while a logo is shown, then requests the next phase
    private void advanceCounter()
    {
        // Starting from zero, paints 1 to 15 only count. Paint 16 sets phase 1, so the splash
        // turns into the logo. Counting goes on during the logo until frameCount reaches 30. The
        // paint after that sets phase 2, which opens the sound prompt.
        if(frameCount < 15)
            frameCount++;
        else
        if(frameCount < 30)
        {
            frameCount++;
            phase = 1;
        } else
        {
            phase = 2;
        }
    }

    private void drawBackground()
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen.
        graphics.drawImage(logoImage2, screenWidth / 2, screenHeight / 2, 3);
    }

    private void drawTitle()
    {
        game.drawPanel(99);
        // Item kinds are chosen once and then kept. Without this the items would change on every
        // frame.
        if(itemIndices == null)
        {
            itemIndices = new int[7];
            for(int i = 0; i < 7; i++)
            {
                itemIndices[i] = game.randomInt(3);
            }

        }
        for(int j = 0; j < 7; j++)
            graphics.drawImage(itemImages[itemIndices[j]], itemPositions[j][0], itemPositions[j][1], 20);

        graphics.setColor(0);
        // A one-pixel black line sits over a white band 34 pixels tall. titleImages 0 and 1 frame
        // it on the left and right.
        graphics.fillRect(33, screenHeight - 35, 83, 1);
        graphics.setColor(0xffffff);
        graphics.fillRect(33, screenHeight - 34, 83, 34);
        graphics.drawImage(titleImages[0], -30, screenHeight - 35, 20);
        graphics.drawImage(titleImages[1], 116, screenHeight - 35, 20);
        graphics.drawImage(titleImages[2], screenWidth / 2, 74, 17);
        graphics.drawImage(titleImages[3], 14, 4, 20);
        graphics.drawImage(titleImages[4], screenWidth / 2, 43, 17);
        graphics.drawString("press any key", screenWidth / 2, 105, 17);
    }

    private void drawSoundPrompt()
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("Do you want sound ?", screenWidth / 2, screenHeight / 2, 17);
        // The labels sit one font height above the bottom edge. YES is near the left and NO is at
        // x 110.
        graphics.drawString("YES", 5, screenHeight - font.getHeight(), 20);
        graphics.drawString("NO", 110, screenHeight - font.getHeight(), 20);
    }

    private void drawLogo()
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
    }

    CubeTrixGame game;
    Graphics graphics;
    int state;
    int screenWidth;
    int screenHeight;
    /**
     * The pending transition code that updateState reads after each paint.
     */
    int phase;
    public final int firstState;
    Image logoImage;
    Image logoImage2;
    Image titleImages[];
    int itemIndices[];
    Image itemImages[];
    int itemPositions[][];
    /**
     * Counts paints across both the splash and logo states and is never reset.
     */
    int frameCount;
    Font font;
}
