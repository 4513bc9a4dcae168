/*
 * Builds a practice sheet of random chords, one per measure, from the roots and chord types ticked
 * in the property list. initializeProperties registers every key that generate later reads and
 * casts, so the two methods must agree on names and value types. generate first builds the empty
 * sheet from title and tempo, then validates both selections, then fills two staffs in step: staff
 * 1 always gets the chord, and staff 0 gets either a copy an octave up or a rest of equal length.
 */
package com.mirevo.smt.plugin.generator;

import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.config.library.property.StatePropertyList;
import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Chord;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.Rest;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.util.SheetFactory;

import java.util.List;
import java.util.Random;

public class ChordGenerator extends SheetGenerator {

   /**
    * Seeded from the clock, so each run yields a different sequence; one instance is shared by all
    * generators of this class.
    */
   private static final Random RANDOM =
         new Random(System.currentTimeMillis());

   @Override
   public Sheet generate() {
      SheetFactory wSf = new SheetFactory();
      wSf.setTitle(getPlugin().getName());
      wSf.setTempo((Integer)getProperties().get("tempo"));
      Sheet wSheet = wSf.create();

      List<Note> wRoots =
         ((StatePropertyList<Note>)getProperties().getProperty("roots"))
            .getSelectedProperties();
      List<Chord.Type> wChordTypes =
         ((StatePropertyList<Chord.Type>)getProperties()
            .getProperty("chordTypes")).getSelectedProperties();
      // Checked before the loop because Random.nextInt throws on a zero bound, so an empty
      // selection would otherwise fail there instead of with this message key.
      if (wRoots.isEmpty()) {
         throw new IllegalArgumentException("error.noRootsSelected");
      }
      if (wChordTypes.isEmpty()) {
         throw new IllegalArgumentException("error.noChordTypesSelected");
      }

      boolean wSemitones = ((Boolean)getProperties().get("semitones")).booleanValue();
      boolean wTwoHanded = ((Boolean)getProperties().get("twoHanded")).booleanValue();

      // Randomly select a chord for each measure; two-handed, the treble staff
      // plays it an octave higher.
      for (int i = 0; i < ((Integer)getProperties().get("measures")).intValue(); 
           i++) {
         Note root = wRoots.get(RANDOM.nextInt(wRoots.size()));
         // With semitones on, half the time the root keeps its letter and octave but turns sharp,
         // e.g. a selected E in octave 3 becomes E sharp in octave 3.
         if (wSemitones && RANDOM.nextBoolean()) {
            root = new Note(root.getNote(), Accidental.SHARP, root.getOctave());
         }
         Chord.Type type = wChordTypes.get(RANDOM.nextInt(wChordTypes.size()));
         if (wTwoHanded) {
            wSheet.getStaff(0).addBeat(new Chord(new Note(root.getNote(),
                  root.getAccidental(), root.getOctave() + 1), type, 128));
         } else {
            // A rest of the same length keeps staff 0 aligned with the chord written to staff 1.
            wSheet.getStaff(0).addRest(new Rest(128));
         }
         wSheet.getStaff(1).addBeat(new Chord(root, type, 128));
      }

      return wSheet;
   }

   @Override
   protected void initializeProperties(PropertyList properties) {      
      StatePropertyList<Note> roots = new StatePropertyList<Note>("roots");
      roots.add("C", new Note('C', 3));
      roots.add("D", new Note('D', 3), false);
      roots.add("E", new Note('E', 3), false);
      roots.add("F", new Note('F', 3), false);
      roots.add("G", new Note('G', 3), false);
      roots.add("A", new Note('A', 3), false);
      roots.add("B", new Note('B', 3), false);
      properties.addProperty(roots);
      
      StatePropertyList<Chord.Type> chordTypes = 
         new StatePropertyList<Chord.Type>("chordTypes");
      for (Chord.Type chordType : Chord.Type.values()) {
         chordTypes.add(chordType.name(), chordType);
      }
      properties.addProperty(chordTypes);

      // Defaults for the keys generate casts to Integer and Boolean; measures is re-read on every
      // loop test.
      properties.add("measures", 12);
      properties.add("twoHanded", false);
      properties.add("semitones", false);
      properties.add("tempo", 70);
   }
}
