/*
 * Writes random one-octave scales, one after another, on each selected staff, with all staffs
 * playing the same scale in parallel. deriveScales picks the starting note for one scale and
 * shifts it down an octave for bass staffs. generate converts those starts to indexes and walks
 * them up and/or down by the fixed step pattern, appending one note per step to every staff. The
 * clef list drives both the staffs created by the factory and the array from deriveScales, so
 * index s refers to the same staff in both.
 */
package com.mirevo.smt.plugin.generator;

import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.config.library.property.StatePropertyList;
import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.util.SheetFactory;

import java.util.List;
import java.util.Random;

public class ScalesSheetGenerator extends SheetGenerator {

   private static final Random RANDOM =
         new Random(System.currentTimeMillis());

   /**
    * Offsets between consecutive scale degrees; they sum to 12, so eight notes span from the root
    * index to root + 12.
    */
   private static final int[] SCALE_STEPS = {2, 2, 1, 2, 2, 2, 1};

   /**
    * Returns one starting note per clef, in the order of pClefs; pScales must be non-empty since
    * Random.nextInt rejects a zero bound.
    */
   protected Note[] deriveScales(
         List<Note> pScales, List<Clef> pClefs, boolean pSemitones) {
      Note wNextScale = pScales.get(RANDOM.nextInt(pScales.size()));
      // With semitones on, half the time the chosen root keeps its letter and octave but turns
      // sharp.
      if (pSemitones && RANDOM.nextBoolean()) {
         wNextScale = new Note(wNextScale.getNote(), Accidental.SHARP, wNextScale.getOctave());
      }
      
      Note[] wScales = new Note[pClefs.size()];
      for (int i = 0; i < pClefs.size(); i++) {
         // Bass staffs start one octave lower; every other clef keeps the chosen note unchanged.
         if (pClefs.get(i).equals(Clef.BASS)) {
            wScales[i] =
               new Note(
                     wNextScale.getNote(), wNextScale.getAccidental(),
                     wNextScale.getOctave() - 1);
         } else {
            wScales[i] = wNextScale;
         }
      }
      
      return wScales;
   }

   @Override
   public Sheet generate() {
      SheetFactory wSf = new SheetFactory();
      wSf.setTitle(getPlugin().getName());
      wSf.setAuthor("Sample Composer");
      List<Clef> wClefs = ((StatePropertyList<Clef>)getProperties().getProperty("clefs")).getSelectedProperties();
      if (wClefs.isEmpty()) {
         throw new IllegalArgumentException("error.noClefsSelected");
      }
      wSf.setStaffs(wClefs.toArray(new Clef[wClefs.size()]));
      wSf.setTempo((Integer)getProperties().get("tempo"));
      Sheet wSheet = wSf.create();

      List<Note> wScales =
            ((StatePropertyList<Note>)getProperties().getProperty("scales")).getSelectedProperties();
      if (wScales.isEmpty()) {
         throw new IllegalArgumentException("error.noScalesSelected");
      }
      
      for (int i = 0; i < ((Integer)getProperties().get("scaleCount")).intValue();
            i++) {

         Note[] wDerivedScales = deriveScales(
               wScales, wClefs,
               ((Boolean)getProperties().get(
                     "semitones")).booleanValue());
         int[] wNoteIndexes = new int[wDerivedScales.length];
         for (int s = 0; s < wDerivedScales.length; s++) {
            wNoteIndexes[s] = wDerivedScales[s].toIndex();
         }
         PropertyList<Boolean> direction = 
               (PropertyList<Boolean>)getProperties().getProperty("direction");
         boolean wAsc = direction.isEnabled("ascending");
         boolean wDes = direction.isEnabled("descending");
         // Validated inside the scale loop, so with a scaleCount of zero no direction error is
         // raised.
         if (!wAsc && !wDes) {
            throw new IllegalArgumentException("error.noDirectionsSelected");
         }

         // Add ascending scale;
         if (wAsc) {
            // Adds the note before stepping and skips the step when j is 7: for root index r the
            // notes are r, r+2, r+4, r+5, r+7, r+9, r+11, r+12, leaving the index at r+12.
            for (int j = 0; j < 8; j++) {
               for (int s = 0; s < wDerivedScales.length; s++) {
                  wSheet.getStaff(s).addNotes(new Note[] {new Note(wNoteIndexes[s], 16)});
                  if (j < SCALE_STEPS.length) {
                     wNoteIndexes[s] += SCALE_STEPS[j];
                  }
               }
            }
         }

         // Add descending scale.
         if (wDes) {
            // Without an ascending run the index is still at the root, so it is raised to r+12 to
            // start the descent from the top.
            if (!wAsc) {
               for (int s = 0; s < wDerivedScales.length; s++) {
                  wNoteIndexes[s] += 12;
               }
            }
            // Mirrors the ascent: j=7 adds r+12 without stepping, then each lower j subtracts its
            // step first, ending on r; after an ascent the top note is therefore written twice.
            for (int j = 7; j >= 0; j--) {
               for (int s = 0; s < wDerivedScales.length; s++) {
                  if (j < SCALE_STEPS.length) {
                     wNoteIndexes[s] -= SCALE_STEPS[j];
                  }
                  wSheet.getStaff(s).addNotes(new Note[] {new Note(wNoteIndexes[s], 16)});
               }
            }
         }

      }

      return wSheet;
   }

   @Override
   protected void initializeProperties(PropertyList properties) {
      StatePropertyList<Note> scales = new StatePropertyList<Note>("scales");
      scales.add("C", new Note('C', 4));
      scales.add("D", new Note('D', 4));
      scales.add("E", new Note('E', 4));
      scales.add("F", new Note('F', 4));
      scales.add("G", new Note('G', 4));
      scales.add("A", new Note('A', 4), false);
      scales.add("B", new Note('B', 4), false);
      properties.addProperty(scales);

      properties.add("scaleCount", 12);
      
      StatePropertyList<Clef> clefs = new StatePropertyList<Clef>("clefs");
      clefs.add("treble", Clef.TREBLE);
      clefs.add("bass", Clef.BASS);
      properties.addProperty(clefs);
      
      PropertyList<Boolean> direction = new PropertyList<Boolean>("direction");
      direction.add("ascending", true);
      direction.add("descending", false);
      properties.addProperty(direction);
      
      properties.add("semitones", false);
      
      properties.add("tempo", 70);
   }

}
