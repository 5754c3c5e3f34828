/*
 * Runs a shape-guessing game on a MIDP phone. A menu canvas starts a round, showGame draws a
 * random shape index for each of totaltests tests, and a game canvas asks the player to pick the
 * hidden shape with keys 1 to 4. Both canvases are static nested classes that read and write this
 * MIDlet's public fields, so stat, tests, guess and point form one shared state machine:
 * keyPressed changes it and paint advances it. The menu must be painted before the game screen,
 * because only its paint stores the screen size the game screen draws with. At the end the
 * accuracy is shown, and key 8 opens a score URL through platformRequest.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Envision extends MIDlet implements CommandListener {
    public mainCanvas maincanvas;
    public gameScreen gamescreen;

    public Command cmdExit;
    /**
     * w and h are set only in mainCanvas.paint. gameScreen reads them as they are, so it lays out
     * correctly only after the menu has been painted once.
     */
    public int w, h, rand;
    /**
     * stat drives gameScreen: "" means the first test, "start" a guess waiting to be scored,
     * "guessed" a scored guess waiting for key 5, "next" an advance, and "finish" the results
     * screen. It is compared with ==, which holds only while every value assigned is a string
     * literal, since equal literals share one interned object.
     */
    public String status, stat;
    /**
     * tests is the 1-based number of the current test. After the last test it reaches totaltests +
     * 1.
     */
    public int tests = 0;
    /**
     * guess is the shape index picked with keys 1 to 4. It is reset to 0 between tests, and 0 maps
     * to the question-mark image.
     */
    public int guess, guessed;
    /**
     * point counts correct guesses. gameScreen.paint adds to it and mainMenu resets it.
     */
    public int point = 0;
    /**
     * rands holds one shape index per test and is read as rands[tests - 1].
     */
    public int[] rands;
    public int totaltests = 10;
    
    public Image facebook;
    public Image title;
    public Image icon;
    public Image back;
    public Image rectangle, circle, triangle, star;
    public Image small_rec, small_circ, small_tri, small_star;
    public Image question;
    /**
     * pics and smallpics share indices: 0 is the question mark and 1 to 4 are rectangle, circle,
     * triangle and star. These match both the number keys and the values stored in rands.
     */
    public Image pics[];
    public Image smallpics[];
    
    /**
     * c serves as the loop counter for the answer row in gameScreen.paint and is left at 5 after
     * each loop.
     */
    public int c = 1;
    
    /**
     * surl is built on the results screen and opened by share. sh becomes "share" there, which
     * enables key 8.
     */
    public String surl = "", sh = "", game = "";
    
    public Random randomizer = new Random();
    /**
     * max is excluded and must exceed min, because a range of 0 makes % throw ArithmeticException.
     * For example, getRand(1, 5) with nextInt giving 10 yields 10 % 4 + 1 = 3, the triangle.
     */
    public int getRand(int min, int max) {
        int n, range;
        range = max - min;
        n = Math.abs(randomizer.nextInt()) % range + min;
        return n;
    }
    
    
    /* constructor */
    public Envision() {
        stat = "";
        // If any image fails to load, the screens can't be drawn, so the error is passed on and
        // the phone reports that the MIDlet can't start.
        try {
            question = Image.createImage("/question.png");
            rectangle = Image.createImage("/rectangle.png");
            circle = Image.createImage("/circle.png");
            triangle = Image.createImage("/triangle.png");
            star = Image.createImage("/star.png");
        
            small_rec = Image.createImage("/small_rectangle.png");
            small_circ = Image.createImage("/small_circle.png");
            small_tri = Image.createImage("/small_triangle.png");
            small_star = Image.createImage("/small_star.png");
        
            back = Image.createImage("/back.png");
            icon = Image.createImage("/icon.png");
            title = Image.createImage("/title.png");
            facebook = Image.createImage("/facebook.gif");
        
            pics = new Image[5];
            smallpics = new Image[5];
            pics[0] = question; 
            pics[1] = rectangle;
            pics[2] = circle;
            pics[3] = triangle;
            pics[4] = star;
        
            smallpics[0] = question; 
            smallpics[1] = small_rec;
            smallpics[2] = small_circ;
            smallpics[3] = small_tri;
            smallpics[4] = small_star;
        } 
        catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
        
        
        // The canvases are built after the images because their paint methods draw them.
        maincanvas = new mainCanvas(this);
        gamescreen = new gameScreen(this);

        cmdExit = new Command("Exit", Command.EXIT, 0);
        maincanvas.addCommand(cmdExit);
        
        gamescreen.setFullScreenMode(true);
        maincanvas.setFullScreenMode(true);
        maincanvas.setCommandListener(this);
    }
    
    /*share score method */
    public void share() {
        // On success the MIDlet is destroyed and stat leaves "finish", so keyPressed does nothing
        // more. A ConnectionNotFoundException leads back to the main menu.
        try {
            //Open the web URL
            platformRequest(surl);

            //If successful close the midlet
            destroyApp(true);
            stat = "shared";

        } catch (ConnectionNotFoundException m) {
            System.out.println("Cannot Connect to inernet.");
        }

    }

    public void showGame() {
        // Each round gets a fresh array of totaltests entries. getRand(1, 5) keeps index 0, the
        // question mark, out of the draw for the usual non-negative values.
        rands = new int[totaltests];
        
        for (int n=0;n<=(totaltests-1);n++) {
            rands[n]=getRand(1, 5);
        }
        Display.getDisplay(this).setCurrent(gamescreen);
        gamescreen.setCommandListener(this);
    }

    public void mainMenu() {
        // Zeroing point here means the next round starts with no score, whichever way the menu is
        // reached.
        point = 0;
        Display.getDisplay(this).setCurrent(maincanvas);
        maincanvas.setCommandListener(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // Showing the menu first makes its paint run first, which sets w and h before gameScreen
        // needs them.
        Display.getDisplay(this).setCurrent(maincanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // notifyDestroyed is called whatever the flag is, so share ends the MIDlet through this
        // call.
        notifyDestroyed();
    }
    
    public void commandAction(Command c, Displayable d) {
        // Only the menu canvas has cmdExit attached, so this is the only command that arrives.
        if (c == cmdExit) {
            destroyApp(true);
        }
    }
    
    public static class gameScreen extends Canvas {
        private final Envision envision;

        public gameScreen(Envision envision) {
            this.envision = envision;
        }
        
        public void paint(Graphics g) {
            g.setColor(75, 88, 116);
            g.fillRect(0, 0, envision.w, envision.h);
            g.setColor(0, 0, 0);
            g.fillRoundRect(2, 22, envision.w - 4, envision.h - 24, 5, 5);
            
            g.setColor(0x000000);
            g.drawString("Envision", envision.w / 2, 4, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(envision.icon, 4, 1, Graphics.TOP| Graphics.LEFT);
            g.setColor(200, 200, 250);
            
            
            // Once tests passes totaltests + 1, only the background and header are drawn.
            if (envision.tests <= envision.totaltests + 1) {
                // "" = first test, "start" = a guess was made, "next" = advance to the following test
                if (envision.stat == "") {
                    // mainCanvas.keyPressed leaves tests at 0, so the first paint of a round sets
                    // it to 1 here.
                    envision.tests = 1;
                    
                    
                    g.drawString("Test = "+envision.tests+"/"+envision.totaltests, envision.w/2, 24, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(envision.question, envision.w/2, envision.h/2, Graphics.VCENTER | Graphics.HCENTER);
                    
                    // Each column is a quarter of the width. With w = 240, the icons start at x =
                    // 8, 68, 128 and 188, and the labels sit 4 pixels further right, 24 pixels
                    // above the bottom.
                    for (envision.c=1;envision.c<=4;envision.c++) {
                        g.drawImage(envision.smallpics[envision.c], ((envision.c-1)*envision.w/4)+8, envision.h - 4, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("["+envision.c+"]", ((envision.c-1)*envision.w/4)+12, envision.h - 24, Graphics.BASELINE | Graphics.LEFT);
                    }
                }
                
                if (envision.stat == "start") {
                    g.drawString("Test = "+envision.tests+"/"+envision.totaltests, envision.w/2, 24, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("You Guessed", 14, 64, Graphics.BASELINE | Graphics.LEFT);
                    g.drawImage(envision.smallpics[envision.guess], envision.w-6, 58, Graphics.VCENTER | Graphics.RIGHT);
                    // The label sits just below the middle. With h = 320 and a 64-pixel image, y =
                    // 160 + 32 + 4 = 196.
                    g.drawString("Correct", 14,(envision.h/2)+(envision.pics[envision.rands[envision.tests-1]].getHeight()/2+4), Graphics.BASELINE | Graphics.LEFT);
                    
                    g.drawImage(envision.pics[envision.rands[envision.tests-1]], envision.w-6, envision.h/2, Graphics.TOP | Graphics.RIGHT);
                    
                    // Scoring happens inside paint, on the first repaint after a key from 1 to 4.
                    if (envision.guess==envision.rands[envision.tests-1]) {
                        g.setColor(100, 200, 100);
                        g.drawString("Correct !", envision.w / 2, 36, Graphics.TOP | Graphics.HCENTER);
                        envision.point += 1;
                    }
                    else {
                        g.setColor(200, 100, 100);
                        g.drawString("Wrong !", envision.w / 2, 36, Graphics.TOP | Graphics.HCENTER);
                    }
                    // Moving to "guessed" keeps later repaints from counting the same guess again,
                    // and it makes keyPressed ignore keys 1 to 4 until key 5 is pressed.
                    envision.stat="guessed";
                    envision.guessed = envision.guess;
                    g.setColor(200, 200, 250);
                    g.drawString("[5]Next", envision.w-4, envision.h -8, Graphics.BASELINE | Graphics.RIGHT);
                }
                if (envision.stat == "next") {
                    // keyPressed has already advanced the counter, so a repaint shows the same
                    // test. After the last test it is totaltests + 1, which selects the results
                    // branch.
                    if (envision.tests > envision.totaltests) {
                        g.drawImage(envision.back, envision.w / 2, envision.h / 2, Graphics.VCENTER | Graphics.HCENTER);
                        // Integer division gives the accuracy: 7 correct out of 10 gives 7 * 100 /
                        // 10 = 70, which falls in the "Getting Better!" band.
                        int score = envision.point*100/envision.totaltests;
                        envision.surl = "http://game-scores.example/add.php?score="+score+"&game=demo";
                        g.drawString("Accuracy "+score+"%", envision.w / 2, (envision.h / 2)-12, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("[5] Main Menu", envision.w / 2, (envision.h)-6, Graphics.BASELINE | Graphics.HCENTER);
                        // The bands are closed at the top. For example, 30 is "Keep practising !"
                        // and 31 to 50 is "You can improve !"; every band offers key 8.
                        if (score<=30) {
                            g.drawString("Keep practising !", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+16, Graphics.TOP| Graphics.HCENTER);
                        }
                        if (score>30 && score<=50) {
                            g.drawString("You can improve !", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+16, Graphics.TOP| Graphics.HCENTER);
                        }
                        if (score>50 && score<=70) {
                            g.drawString("Getting Better!", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+16, Graphics.TOP| Graphics.HCENTER);
                        }
                        if (score>70 && score<=80) {
                            g.drawString("Very Impressive!", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+16, Graphics.TOP| Graphics.HCENTER);
                        }
                        if (score>80 && score<=90) {
                            g.drawString("You have a gift!", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+16, Graphics.TOP| Graphics.HCENTER);
                        }
                        if (score>90) {
                            g.drawString("You are a psychic !", envision.w / 2, (envision.h / 2), Graphics.TOP| Graphics.HCENTER);
                            g.drawString("Let Others Know !", envision.w / 2, (envision.h / 2)+12, Graphics.TOP| Graphics.HCENTER);
                            g.drawString("[8] Share on Facebook", envision.w / 2, (envision.h / 2)+28, Graphics.TOP| Graphics.HCENTER);
                        }
                        // "finish" makes the next key press return to the menu, and sh = "share"
                        // lets key 8 share first.
                        envision.stat = "finish";
                        envision.sh = "share";
                    }
                    // This branch follows a key 5 press that left tests at 2 through totaltests.
                    // It shows the question mark and the answer row for the new test.
                    if (envision.tests <= envision.totaltests) {
                        g.drawString("Test = "+envision.tests+"/"+envision.totaltests, envision.w/2, 24, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(envision.question, envision.w/2, envision.h/2, Graphics.VCENTER | Graphics.HCENTER);
                    
                        for (envision.c=1;envision.c<=4;envision.c++) {
                            g.drawImage(envision.smallpics[envision.c], ((envision.c-1)*envision.w/4)+8, envision.h - 4, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("["+envision.c+"]", ((envision.c-1)*envision.w/4)+12, envision.h - 24, Graphics.BASELINE | Graphics.LEFT);
                        }
                    }
                }
            }
        }
        
        public void keyPressed(int key) {
            // Keys 1 to 4 are ignored while a scored guess waits for key 5 and on the results
            // screen. In the other states a later key simply replaces the earlier guess.
            if (envision.stat!="guessed" && envision.stat!="finish") {
                switch (key) {
                    case KEY_NUM1:
                        envision.stat = "start";
                        envision.guess = 1;
                        repaint();
                        break;
                    case KEY_NUM2:
                        envision.stat = "start";
                        envision.guess = 2;
                        repaint();
                        break;
                    case KEY_NUM3:
                        envision.stat = "start";
                        envision.guess = 3;
                        repaint();
                        break;
                    case KEY_NUM4:
                        envision.stat = "start";
                        envision.guess = 4;
                        repaint();
                        break;
                }
            }
            // sh is "share" only on the results screen. If share fails, stat is still "finish", so
            // the block below sends the player back to the menu.
            if (envision.sh=="share") {
                if (key==KEY_NUM8) {
                    envision.share();
                }
            }

            // On the results screen any key, key 5 included, returns to the menu. This runs before
            // the key 5 check below.
            if (envision.stat == "finish") {
                envision.status = "start";
                envision.sh = "";
                envision.mainMenu();
            }
            if (key==KEY_NUM5) {
                // Key 5 acts only after a guess has been scored. It moves tests forward, so the
                // "next" branch of paint shows either the next test or the results.
                if (envision.stat!="finish" && envision.stat=="guessed") {
                    envision.stat = "next";
                    envision.guess = 0;
                    envision.tests += 1;
                    repaint();
                }
                if (envision.stat=="finish" && key!=KEY_NUM8) {
                    envision.mainMenu();
                }
            }
        }
    }

    public static class mainCanvas extends Canvas {
        private final Envision envision;

        public mainCanvas(Envision envision) {
            this.envision = envision;
        }
        
        public void paint(Graphics g) {
            // status is set just before it is tested, so the title and instructions are drawn on
            // every paint.
            envision.status = "start";
            // This is the only place the screen size is read; the game screen reuses these values.
            envision.w = getWidth();
            envision.h = getHeight();
            
            g.setColor(75, 88, 116);
            g.fillRect(0, 0, envision.w, envision.h);
            g.setColor(0, 0, 0);
            g.fillRoundRect(2, 22, envision.w - 4, envision.h - 24, 5, 5);
            g.setColor(200, 200, 250);
            
            g.drawImage(envision.back, envision.w / 2, envision.h / 2, Graphics.VCENTER |Graphics.HCENTER);
            if (envision.status == "start") {
                g.setColor(0x000000);
                g.drawImage(envision.title, envision.w / 2, 2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(200, 200, 250);
                
                g.drawString("Try to guess the", envision.w / 2, 24, Graphics.TOP | Graphics.HCENTER);
                g.drawString("hidden image.", envision.w / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Press:", 8, envision.h / 2, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("[1] for 10 tests", 32, (envision.h / 2)+14, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("[5] to start", 32, (envision.h / 2)+28, Graphics.BASELINE | Graphics.LEFT);
            }
            g.setColor(0xBA0000);
            g.drawString("Exit", envision.w - 4, envision.h - 6, Graphics.BASELINE | Graphics.RIGHT);
        }
        
        public void keyPressed(int key) {
            // Key 1 fixes the round at 10 tests, while key 5 keeps the current totaltests. Both
            // set stat to "" and tests to 0, so the game screen's first paint takes the first-test
            // branch.
            if (key == KEY_NUM1) {
                envision.totaltests = 10;
                envision.stat = "";
                envision.tests = 0;
                envision.showGame();
            }
            if (key==KEY_NUM5) {
                envision.stat = "";
                envision.tests = 0;
                envision.showGame();
            }
        }
    }
}
