/*
 * Generates a random melodic line as a bounded random walk starting at middle C, placing each note
 * on one of two staffs by pitch. Each beat moves the pitch by up to five steps either way and
 * clamps it into the configured lowest-to-highest range. It then writes the note to one staff and
 * a rest of equal length to every other staff, so all staffs keep the same number of elements.
 */
package com.mirevo.smt.plugin.generator;

import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.NoteBeat;
import com.mirevo.smt.core.model.Rest;
import com.mirevo.smt.core.model.RestBeat;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Staff;
import com.mirevo.smt.generator.AbstractSheetGenerator;
import com.mirevo.smt.util.SheetFactory;

import java.util.List;
import java.util.Random;

public class RythmSheetGenerator extends AbstractSheetGenerator {

   private static final Random RANDOM =
         new Random(System.currentTimeMillis());

   @Override
   public Sheet generate() {
      Sheet wSheet = SheetFactory.createFourFourTrebleBassClefSheet(
            getPlugin().getName(), null, (Integer)getProperties().get(
                  "abstractTempo"));
      List<Staff> wStaffs = wSheet.getStaffs();

      int wMiddleC = Note.noteToPitch('C', 4);
      int wPitch = wMiddleC;
      
      int wMinPitch = 
         ((Note)getProperties().get("abstractLowestNote"))
            .getPitch();
      int wMaxPitch = 
         ((Note)getProperties().get("abstractHighestNote"))
            .getPitch();

      for (int beat = 0;
            beat < ((Integer)getProperties().get(
                  "abstractBeatCount")).intValue();
            beat++) {

         // Uniform in -5..+5; e.g. from pitch p a draw of 8 gives p+3.
         int wDeviation = RANDOM.nextInt(11) - 5;
         Accidental wAccidental = null;
         if (((Boolean)getProperties().get(
               "abstractUseSemitones")).booleanValue()) {
            // Picks among the first three Accidental constants, so the enum must have at least
            // three; the accidental does not alter wPitch, so clamping and staff choice ignore it.
            wAccidental = Accidental.values()[RANDOM.nextInt(3)];
         }

         wPitch += wDeviation;
         if (wPitch < wMinPitch) {
            wPitch = wMinPitch;
         } else if (wPitch > wMaxPitch) {
            wPitch = wMaxPitch;
         }
         // Pitches below middle C go to staff index 1, middle C and above to index 0.
         int wClef = wPitch < wMiddleC ? 1 : 0;

         int wNoteLength =
               ((Duration)getProperties().get(
                     "abstractNoteLength")).getLength();
         for (int s = 0; s < wStaffs.size(); s++) {
            Staff wStaff = wStaffs.get(s);
            Object element;
            if (s == wClef) {
               element = new NoteBeat(new Note(wPitch, wAccidental, wNoteLength));
            } else {
               element = new RestBeat(new Rest(wNoteLength));
            }
            wStaff.getElements().add(element);
         }
      }

      return wSheet;
   }

   @Override
   public String getGroup() {
      return "simple";
   }

}
