/*
 * Opens an 800 by 600 window that renders a generated two-staff sheet through SheetRenderer. The
 * constructor builds the sheet with SheetFactory and appends 100 notes to each staff. It then adds
 * the renderer, shows the frame and hands the sheet to the renderer.
 */
package test;

import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.ui.SheetRenderer;
import com.mirevo.smt.util.SheetFactory;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class ModelToViewTest extends JFrame
{
  public static void main(String[] args) throws Exception
  {
    new ModelToViewTest();
  }
  
  
  private SheetRenderer sheetView;
  
  
  public ModelToViewTest()
  {
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        // Repaints on every resize so the renderer redraws at the new size.
        repaint();
      }
    });
    
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        dispose();
        // Exits the JVM, because nothing else ends the program once the window closes.
        System.exit(0);
      }
    });

    // <test stuff>
    SheetFactory wSf = new SheetFactory();
    
    wSf.setKeySignature(KeySignature.DEFAULT);
    List<Duration> wSlT = new ArrayList<Duration>();
    List<Duration> wSlB = new ArrayList<Duration>();
    
    for(int a = 0; a < 100; a++)
    {
      // Each pass adds one treble note and one flatted bass note. The lists are then copied one
      // note per call into staffs 0 and 1, in the same order.
      wSlT.add(new Note('D', 4, 4));
      wSlB.add(new Note('D', Accidental.FLAT, 3, 128));
    }
    
    Sheet wSheet = wSf.create();
    for(int a = 0; a < wSlT.size(); a++)
    {
      wSheet.getStaff(0).addNotes(new Note[] { (Note) wSlT.get(a) });
      wSheet.getStaff(1).addNotes(new Note[] { (Note) wSlB.get(a) });
    }
    // </test stuff>
    
    SheetRenderer wSr = new SheetRenderer();
    add(wSr);
    
    getContentPane().setBackground(Color.white);
    setSize(800, 600);
    setVisible(true);
    wSr.setSheet(wSheet);
    repaint();
  }
}
