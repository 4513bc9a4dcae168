/*
 * Opens an 800 by 800 window for trying out music-font drawing. The constructor loads a TrueType
 * font from the classpath into a static field before showing the frame. paint sets that font,
 * clears the frame and scales drawing to 30 percent before calling drawNote.
 */
package test;

import com.mirevo.smt.ui.SheetRenderer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.geom.AffineTransform;
import java.io.InputStream;

import javax.swing.JFrame;

public class RenderingTest extends JFrame
{
  /**
   * Direction flags are distinct bits, so they combine with OR; paint passes NORTH | EAST, which
   * is 3.
   */
  private static byte NORTH = 1;
  private static byte EAST  = 2;
  private static byte SOUTH = 4;
  private static byte WEST  = 8;
  
  private static Font FONT_MUSIC_NOTATION;
  
  
  
  public RenderingTest() throws HeadlessException
  {
    super();
    setTitle("Rendering Test!");
    setSize(800, 800);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    
    initializeFont();
    

    
    setVisible(true);
  }
  
  
  private void drawNote(Graphics2D pGrp, int pX, int pY, int pDuration, byte pDirection)
  {
    
  }
  
  
  @Override
  public void paint(Graphics pGrp)
  {
    pGrp.setFont(FONT_MUSIC_NOTATION);
    pGrp.clearRect(0, 0, getWidth(), getHeight());
    
    ((Graphics2D)pGrp).setTransform(AffineTransform.getScaleInstance(0.3, 0.3));
    
    drawNote((Graphics2D)pGrp, 128, 256, 32, (byte)(NORTH | EAST));
    
    
  }
  
  private static void initializeFont()
  {
    try
    {
      InputStream wIs = SheetRenderer.class.getClassLoader().getResourceAsStream("fonts/MusicalSymbols.ttf");
      // Fonts created from a stream have a size of 1, so deriveFont sets the working size of 91
      // points.
      FONT_MUSIC_NOTATION = Font.createFont(Font.TRUETYPE_FONT, wIs).deriveFont(91f);
      wIs.close();
    } catch(Exception pEx)
    {
      pEx.printStackTrace();
    }
  }
  
  
  public static void main(String[] args)
  {
    new RenderingTest();
  }
}
