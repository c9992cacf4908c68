/*
 * Shows a full-screen intro in which two logos bounce up from the bottom, a caption types itself
 * out and a progress bar fills. run is meant for its own thread: it builds the game canvas, then
 * advances tick once per 50 ms paint for 107 frames. It then swaps in two more logos and loads
 * scene 11. paint reads tick and also moves offsetY itself.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FullCanvas implements Runnable {
	public MainMidlet midlet;
	public Thread loaderThread;
	public int progress = 0;
	public int tick = 0;
	public int offsetY = 0;
	public String loadingText = "play unlimited";
	
	public Image firstLogo; 
	public Image secondLogo; 
	
	public SplashScreen(MainMidlet midlet) {
		this.midlet = midlet;
		
		try {
			firstLogo = Image.createImage("/CompanyLogo.i");
			advanceProgress();
			secondLogo = Image.createImage("/CompanyLogo1.i");
			advanceProgress();
		} catch (Exception e) {
			System.out.println("logo image not found\n"+e);
		}
	}
	
	public final void advanceProgress() {
		// Five calls give 20, 40, 60, 80 and 100, which fills the 100-pixel bar inside its
		// 102-pixel white area; two calls come from the constructor and three from run.
		if (progress < 100) progress += 20;
		repaint();
		serviceRepaints();
	}
	
    public final void paint(Graphics g) {
		//fill the screen with white
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		
		//draw logo if loaded successfully
		if (firstLogo != null) g.drawImage(firstLogo, getWidth()/2 - 1, getHeight() - offsetY, Graphics.HCENTER | Graphics.TOP);
		if (secondLogo != null) g.drawImage(secondLogo, getWidth() / 2 - 1, getHeight() - offsetY + 70, Graphics.HCENTER | Graphics.TOP);
		

		// draw the loading text
		if(tick > 62 && tick < 107) GameCanvas.drawText(g, loadingText.substring(0, tick<76 ? tick-62 : 14), 40, getHeight()-offsetY+secondLogo.getHeight()+80, GameCanvas.fontLarge, GameCanvas.alignLeft);
		
		// draw the progress bar once the intro animation is done
		if (tick >= 107) {
			g.setColor(0, 0, 0);
			g.fillRect(getWidth() / 2 - 52, getHeight() - 15, 104, 9);
			g.setColor(255, 255, 255);
			g.fillRect(getWidth() / 2 - 51, getHeight() - 14, 102, 7);
			g.setColor(155, 155, 155);
			g.fillRect(getWidth() / 2 - 50, getHeight() - 13, progress, 5);
		}
		
		//splash animation
		if (tick < 20) {
			offsetY += 10;
		} else if(tick < 30) {
			offsetY -= 5;
		} else if(tick < 40) {
			offsetY += 3;
		} else if(tick < 50) {
			offsetY -= 2;
		} else if(tick < 60) {
			offsetY += 1;
		} else if(tick < 62) {
			offsetY -= 1;
		}
    }
	
	public final void run() {
		midlet.gameCanvas = new GameCanvas(midlet);
		while(tick < 107) {
			repaint();
			serviceRepaints();
			
			tick++;
			try {
				Thread.sleep(50);
			} catch(Exception ex) {}
		}
		
		//load the rest of the logo elements
		try {
			firstLogo = Image.createImage("/CompanyLogo2.i");
			advanceProgress();
			secondLogo = Image.createImage("/CompanyLogo3.i");
			advanceProgress();
			
			repaint();
			serviceRepaints();
			Thread.sleep(2000);
		
			advanceProgress(); 
		} catch(Exception ex) {}
		
		midlet.gameCanvas.loadScene(11);
		
		//clear memory
		System.gc(); 
	}
}
