/*
 * Builds empty Sheet skeletons that are ready to receive notes. An instance is configured through
 * setters for title, author, staff clefs, tempo and signatures, and create then builds one staff
 * per clef. The static methods build a fixed treble and bass layout without an instance. In each
 * case only the first staff carries the tempo, key signature and time signature, each placed after
 * its clef.
 */
package com.mirevo.smt.util;

import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Staff;
import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.core.model.TimeSignature;

import java.util.List;

public class SheetFactory
{
  private String title;
  private String author;
  
  /** One dimensional array that describes the type of staff
   * eg. Clef.TREBLE, Clef.BASS 
   */
  private Clef[] staffs = new Clef[] { Clef.TREBLE, Clef.BASS };
  
  /** Durations grouped by beat; not used by create(). */
  private Duration[][] beats;
  
  /**
   * Default tempo given to Tempo when create runs; setTempo does no range check.
   */
  private int tempo = 70;
  
  private TimeSignature timeSignature = TimeSignature.DEFAULT;
  private KeySignature keySignature = KeySignature.DEFAULT;
  
  public Clef[] getStaffs()
  {
    return staffs;
  }

  public void setStaffs(Clef[] pStaffs)
  {
    staffs = pStaffs;
  }

  public KeySignature getKeySignature()
  {
    return keySignature;
  }

  public void setKeySignature(KeySignature pKeySignature)
  {
    keySignature = pKeySignature;
  }


  public int getTempo()
  {
    return tempo;
  }

  public void setTempo(int pTempo)
  {
    tempo = pTempo;
  }


  public TimeSignature getTimeSignature()
  {
    return timeSignature;
  }

  public void setTimeSignature(TimeSignature pTimeSignature)
  {
    timeSignature = pTimeSignature;
  }

  public String getTitle() {
	return title;
  }

  public void setTitle(String title) {
	this.title = title;
  }

  public String getAuthor() {
	return author;
  }

  public void setAuthor(String author) {
	this.author = author;
  }

  public Sheet create()
  {
    Sheet wSheet = new Sheet(title, author);
    List<Staff> wStaffs = wSheet.getStaffs();
    
    // An empty staffs array yields a sheet with no staves; the default array yields a treble staff
    // followed by a bass staff.
    for(int i = 0; i < staffs.length; i++)
    {
      Staff wStaff = new Staff();
      wStaff.getElements().add(staffs[i]);
      
      // Sheet-wide settings go on staff 0 only, in the order tempo, key signature, time signature.
      // With the defaults this gives [TREBLE, Tempo(70), key, time] and [BASS].
      if(i == 0)
      {
        wStaff.getElements().add(new Tempo(tempo));
        wStaff.getElements().add(keySignature);
        wStaff.getElements().add(timeSignature);
      }
      wStaffs.add(wStaff);
    }
    
    return wSheet;
  }

  public static Sheet createFourFourTrebleBassClefSheet(int pTempo)
  {
	  // Delegates with a null title and a null author.
	  return createFourFourTrebleBassClefSheet(null, null, pTempo);
  }
  
  public static Sheet createFourFourTrebleBassClefSheet(String title, String author, int pTempo)
  {
    Sheet wSheet = new Sheet(title, author);
    List<Staff> wStaffs = wSheet.getStaffs();
    wStaffs.add(new Staff());
    wStaffs.add(new Staff());
    // Create Clefs.
    wStaffs.get(0).getElements().add(Clef.TREBLE);
    wStaffs.get(1).getElements().add(Clef.BASS);
    
    // Apply sheet details to first staff excl. Clef.
    wStaffs.get(0).getElements().add(new Tempo(pTempo));
    wStaffs.get(0).getElements().add(KeySignature.DEFAULT);
    wStaffs.get(0).getElements().add(TimeSignature.DEFAULT);
    return wSheet;
  }
}
