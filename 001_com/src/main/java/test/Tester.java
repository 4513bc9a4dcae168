/*
 * Scratch frame for experiments with drawing, music fonts, sheet loading and timing. The
 * constructor only shows a 512 by 512 window, and paint draws two rectangles and their union. The
 * remaining helpers each try one thing on their own: listing font glyphs, reading a sheet file
 * through the older XML serializer, stepping a SheetReader, or pacing a loop with parkNanos.
 */
package test;

import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.util.DebugToolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JFrame;

import kjx.xml.XmlSerializerOld;
import kjx.xml.XmlToolkit;

import org.w3c.dom.Document;

public class Tester extends JFrame
{
  public static void main(String[] pArgs)
  {
    new Tester();
  }
  
  
  private Font font = new Font("dialog", Font.PLAIN, 12);
  private Font mfont;
  private String text;
  
  
  public Tester()
  {
    setSize(512,512);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setVisible(true);
  }
  
  
  public void paint(Graphics pGrp)
  { 
    drawBounds((Graphics2D)pGrp);
  }
  
  private void drawBounds(Graphics2D pGrp)
  {
    Rectangle2D r1 = new Rectangle2D.Double(50, 60, 25, 25);
    Rectangle2D r2 = new Rectangle2D.Double(90, 50, 55, 55);
    
    pGrp.setColor(Color.BLUE);
    pGrp.draw(r1);
    
    pGrp.setColor(Color.RED);
    pGrp.draw(r2);
    
    // add grows r2 to the smallest rectangle covering both, here x 50 to 145 and y 50 to 105,
    // which is drawn in magenta over the two originals.
    r2.add(r1);
    
    pGrp.setColor(Color.MAGENTA);
    pGrp.draw(r2);
  }
  
  
  private void processSheet(Sheet pSheet)
  {
    new SheetReader(pSheet);
  }
  
  private void drawFontChart(Graphics pGrp)
  {
    pGrp.clearRect(0, 0, getWidth(), getHeight());
    
    int i = 0;
    // Cells step 86 pixels across and 64 down; each shows the hex code and then the glyph in the
    // music font just to its right.
    for(int x = 16; x < 1500; x +=86)
    {
      for(int y = 72; y < 900; y += 64)
      {
        // Skips code points the music font cannot render, so the chart shows only real glyphs;
        // mfont must already be loaded by loadFont.
        while(!mfont.canDisplay((char)i)) 
        {
          i++;
        }
        if(i > 0xFFFF) return;
        pGrp.setFont(font);
        
        String wValue = Integer.toHexString(i) + " = ";
        int wValueWidth = pGrp.getFontMetrics().stringWidth(wValue);
        pGrp.drawString(wValue, x, y);
        pGrp.setFont(mfont);
        pGrp.drawString(String.valueOf((char)i), x + wValueWidth, y);
        i++;
      }
    }
  }
  
  private void loadFont()
  {
    try
    {
      InputStream is = new FileInputStream(new File("D:\\Developement\\Java\\Projects\\Personal\\SheetMusicTeacher\\Current\\resources\\fonts\\MusicalSymbols.ttf"));
      Font wFont = Font.createFont(Font.TRUETYPE_FONT, is);
      is.close();
      mfont = wFont.deriveFont(40f);
      
    } catch(Exception pEx)
    {
      pEx.printStackTrace();
    }
  }
  
  private static Sheet loadOriginalSheet()
  {
    return loadSheet("ListenToYourHeart.smt");
  }
  
  private static Sheet loadPlayedSheet()
  {
    return loadSheet("debugPlayed.xml");
  }
  
  private static Sheet loadSheet(String pSheet)
  {
    // Any failure while opening or parsing is printed and turns into a null sheet.
    try
    {
      InputStream wIs = null;
      wIs = new FileInputStream(pSheet);
      Document wPd = XmlToolkit.loadDocument(wIs);
      wIs.close();
      return (Sheet)XmlSerializerOld.toObject(wPd);
    } catch (Exception pEx)
    {
      pEx.printStackTrace();
      return null;
    }
  }
  
  private static void resourceBundle()
  {
  }
  
  private static void testStaffReader()
  {
    
    SheetReader wSr = new SheetReader(loadPlayedSheet());
    // Advances the reader one step at a time and prints its state after each read, until it
    // reports nothing left.
    while(wSr.canRead())
    {
      wSr.read();
      DebugToolkit.traceSheetReader(wSr);
    }
  }
  
  private void testNanos()
  {
    long wTick = 1000000;
    
    long wCd = System.nanoTime(); // current
    long wSt = wCd; // start 
    long wDt = 0; // desired
    long wNt = 0; // now
    
    while(true)
    {
      wNt = System.nanoTime();
      // Parks until the next 1 ms boundary counted from the start rather than from now, so time
      // spent printing doesn't add up into drift; a negative wait returns at once.
      LockSupport.parkNanos((wCd + wTick) - wNt);
      wCd += wTick;
      System.out.println((wNt - wSt)/ 1000000);
    }
  }
  
  
  private static void testNoteIndex()
  {
    new Note('C', 4);
  }
  
  private static void testRenderableModel()
  {
  }
}
