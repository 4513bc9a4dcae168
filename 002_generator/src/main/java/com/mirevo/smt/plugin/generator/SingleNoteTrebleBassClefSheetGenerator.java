/*
 * Produces a random single-note line over two staffs as a bounded random walk that never writes
 * the same note twice in a row when another is possible. generate reads the range, length and
 * semitone setting once, then asks generateNote for each beat. It passes back the previous note so
 * the walk continues from it. Each result goes on one staff by pitch, with a rest of equal length
 * on every other staff.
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

public class SingleNoteTrebleBassClefSheetGenerator extends
      AbstractSheetGenerator {

   private static final Random RANDOM =
         new Random(System.currentTimeMillis());

   @Override
   public Sheet generate() {
      Sheet wSheet = SheetFactory.createFourFourTrebleBassClefSheet(
            getPlugin().getName(), null, (Integer)getProperties().get(
                  "abstractTempo"));
      List<Staff> wStaffs = wSheet.getStaffs();

      int wMiddleC = Note.noteToPitch('C', 4);

      int wMinPitch =
            ((Note)getProperties().get(
                  "abstractLowestNote"))
                  .getPitch();
      int wMaxPitch =
            ((Note)getProperties().get(
                  "abstractHighestNote"))
                  .getPitch();
      int wLength =
            ((Duration)getProperties().get(
                  "abstractNoteLength"))
                  .getLength();
      boolean wUseSemitones =
            ((Boolean)getProperties().get(
                  "abstractUseSemitones")).booleanValue();

      Note lastNote = null;
      for (int a = 0;
            a < ((Integer)getProperties().get(
                  "abstractBeatCount")).intValue();
            a++) {
         Note note = generateNote(lastNote, wMinPitch, wMaxPitch, wLength, wUseSemitones);
         // Below middle C goes to staff index 1, otherwise index 0; e.g. a note one step under
         // middle C lands on staff 1.
         int wClef = note.getPitch() < wMiddleC ? 1 : 0;
         for (int s = 0; s < wStaffs.size(); s++) {
            Staff wStaff = wStaffs.get(s);
            Object element;
            if (s == wClef) {
               element = new NoteBeat(note);
            } else {
               element = new RestBeat(new Rest(wLength));
            }
            wStaff.getElements().add(element);
         }
         lastNote = note;
      }

      return wSheet;
   }

   /**
    * Moves up to five steps from the last pitch, or from Note.MIDDLE_C on the first beat, and
    * clamps into pMinPitch..pMaxPitch; accidentals come from the first two Accidental constants
    * only.
    */
   private Note generateNote(Note pLastNote, int pMinPitch, int pMaxPitch, int length, boolean useSemitones) {
      Note nextNote;
      // Draw again while the note repeats the last one, unless a single pitch
      // without semitones leaves no other note.
      do {
         int wDeviation = RANDOM.nextInt(11) - 5;
         Accidental wAccidental = null;
         if (useSemitones) {
            wAccidental = Accidental.values()[RANDOM.nextInt(2)];
         }

         int wPitch = (pLastNote != null ? pLastNote.getPitch() : Note.MIDDLE_C.getPitch());
         wPitch += wDeviation;
         // Clamping can reproduce the last pitch, e.g. when it already sits at pMaxPitch and the
         // draw is positive, which is the case the loop condition draws again for.
         if (wPitch < pMinPitch) {
            wPitch = pMinPitch;
         } else if (wPitch > pMaxPitch) {
            wPitch = pMaxPitch;
         }

         nextNote = new Note(wPitch, wAccidental, length);
      } while (pLastNote != null && nextNote.equals(pLastNote)
            && (pMinPitch != pMaxPitch || useSemitones));
      return nextNote;
   }

}
