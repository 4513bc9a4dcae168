/*
 * Maps notes, rests, accidentals, clefs, digits and other marks to single glyphs of a bundled
 * TrueType font. Each glyph has its own offset and scale. Static size(height) must run before any
 * bounds or render call, because it builds each glyph vector and derives the note-head and
 * ledger-line widths. The lookups add a computed index to the ordinal of a base constant, so the
 * order of the constants here is part of their meaning.
 */
package com.mirevo.smt.core.view.util;

import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.Rest;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public enum Symbol
{
    EMPTY(' '),

    NOTE_WHOLE('w', -0.007, 0.0, 1.05, 1.05),
    NOTE_HALF('˙', -0.007, 0.0, 1.05, 1.05),
    NOTE_QESTSH('œ', -0.007, 0.0, 1.05, 1.05),

    NOTE_FLAG_UP_LONG('j', -0.285, 0.85, 1.0, 1.0),
    NOTE_FLAG_UP_SHORT((char) 0x2da, -0.285, 0.2, 1.0, 1.0),
    NOTE_FLAG_DOWN_LONG('J', -0.015, -0.85, 1.0, 1.0),
    NOTE_FLAG_DOWN_SHORT((char) 0xe01e, -0.015, -0.2, 1.0, 1.0),

    REST_WHOLE('∑'),
    REST_HALF('Ó'),
    REST_QUARTER('Œ'),
    REST_EIGHTH('‰', -0.13),
    REST_SIXTEENTH('≈', 0.12),
    REST_THIRTY_SECOND('®', 0.12),
    REST_SIXTY_FOURTH('Ù', 0.12),
    REST_HUNDRED_TWENTY_EIGHTH('Â', 0.37),

    ACCIDENTAL_FLAT('b', 0.0, 0.93),
    ACCIDENTAL_SHARP('#', 0.0, 0.65),
    ACCIDENTAL_NATURAL('n'),

    CLEF_BASS('?', 0.48, 0.98),
    CLEF_TREBLE('&', 0.52),

    ACCOLADE_TOP('ß', 0.95, 0.975),
    ACCOLADE_BOTTOM('Í', 0.95, 0.975),

    TIME_SIGNATURE_DIGIT_0('0', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_1('1', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_2('2', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_3('3', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_4('4', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_5('5', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_6('6', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_7('7', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_8('8', 0.2, 1.14, 1.14),
    TIME_SIGNATURE_DIGIT_9('9', 0.2, 1.14, 1.14),

    TEMPO('Ú', 0.25),

    DOT('.');

    private static final Font SYMBOL_FONT;
    /**
     * A null transform means identity; antialiasing and fractional metrics are on.
     */
    private static final FontRenderContext DEFAULT_FONT_RENDERER_CONTEXT = new FontRenderContext(null, true, true);

    private static final double LEDGER_LINE_MARGIN = 1.25;

    /**
     * Indexed by length 0..255. Each entry gives an offset from the longest note or rest symbol.
     */
    private static final int[] lengthToIndex = new int[256];
    private static double noteHeadWidth;
    private static double ledgerLineOffset;
    private static double ledgerLineWidth;

    static
    {
        // The font is loaded before the table is built; both run after every constant exists.
        SYMBOL_FONT = loadSymbolFont("fonts/MusicalSymbols.ttf");

        initializeLengthToIndexTable();
    }

    private String symbol;

    private double ox = 0.0;  // Per-glyph offset and scale adjustments
    private double oy = 0.0;
    private double scx = 1.0;
    private double scy = 1.0;

    private GlyphVector glyphVector;

    /**
     * The constructor chain fills the missing arguments with x offset 0.0, y offset 0.0 and scales
     * 1.0.
     */
    Symbol(char aSymbol)
    {
        this(aSymbol, 0.0);
    }

    Symbol(char aSymbol, double aOy)
    {
        this(aSymbol, aOy, 1.0);
    }

    /**
     * Scales only vertically, as the accidentals and clefs use; the horizontal scale stays 1.0.
     */
    Symbol(char aSymbol, double aOy, double aScy)
    {
        this(aSymbol, aOy, 1.0, aScy);
    }

    /**
     * Takes both scales, as the time-signature digits use; the x offset stays 0.0.
     */
    Symbol(char aSymbol, double aOy, double aScx, double aScy)
    {
        this(aSymbol, 0.0, aOy, aScx, aScy);  // We do not offset x by default
    }

    Symbol(char aSymbol, double aOx, double aOy, double aScx, double aScy)
    {
        symbol = String.valueOf(aSymbol);
        ox = aOx;
        oy = aOy;
        scx = aScx;
        scy = aScy;
    }

    /**
     * Visual bounds of the glyph as last sized, including its scale and offset.
     */
    public Rectangle2D getBounds()
    {
        return glyphVector.getVisualBounds();
    }

    public double getWidth()
    {
        return glyphVector.getVisualBounds().getWidth();
    }

    public double getHeight()
    {
        return glyphVector.getVisualBounds().getHeight();
    }

    public double getXOffset()
    {
        return glyphVector.getVisualBounds().getX();
    }

    public double getYOffset()
    {
        return glyphVector.getVisualBounds().getY();
    }

    private void size(double pScale, Font pSymbolFont)
    {
        glyphVector = symbolToGlyphVector(symbol, pScale, pSymbolFont);
    }

    /**
     * Draws at the graphics origin, so the caller places the glyph by translating the graphics
     * first.
     */
    public void render(Graphics2D aGrp)
    {
        aGrp.drawGlyphVector(glyphVector, 0, 0);
    }

    public void render(Graphics2D aGrp, double aX, double aY)
    {
        aGrp.drawGlyphVector(glyphVector, (float) aX, (float) aY);
    }

    private GlyphVector symbolToGlyphVector(String aSymbol, double aScale, Font pSymbolFont)
    {
        // The vector is created on the first sizing only; later calls just replace the transform
        // of its one glyph.
        if (glyphVector == null)
        {
            glyphVector = pSymbolFont.createGlyphVector(DEFAULT_FONT_RENDERER_CONTEXT, aSymbol);
        }

        AffineTransform wAt = new AffineTransform();

        // Scale is applied after the translate, so the offsets count in scaled units. At scale 40,
        // a y offset of 0.52 moves the glyph 20.8 down.
        wAt.scale(aScale * scx, aScale * scy);
        wAt.translate(ox, oy);

        glyphVector.setGlyphTransform(0, wAt);

        return glyphVector;
    }

    public static Symbol getAccidental(Accidental aAccidental)
    {
        // The n-th Accidental constant maps to the n-th symbol counted from ACCIDENTAL_FLAT.
        return values()[ACCIDENTAL_FLAT.ordinal() + aAccidental.ordinal()];
    }

    public static Symbol getClef(Clef aClef)
    {
        // The n-th Clef constant maps to the n-th symbol counted from CLEF_BASS.
        return values()[CLEF_BASS.ordinal() + aClef.ordinal()];
    }

    public static Symbol getDigit(int aDigit)
    {
        return values()[TIME_SIGNATURE_DIGIT_0.ordinal() + aDigit];
    }

    /**
     * Splits a value from 0 to 999 into digit symbols without leading zeros. A zero tens digit is
     * kept once there is a hundreds digit: 105 gives 1, 0, 5, while 7 and 0 give one symbol each.
     */
    public static Symbol[] getDigits(int aNumber)
    {
        List<Symbol> wDs = new ArrayList<>();

        int wHd = (aNumber / 100);
        int wTd = (aNumber - (wHd * 100)) / 10;
        int wOd = aNumber - ((wHd * 100) + (wTd * 10));

        if ((wHd) > 0)
        {
            wDs.add(Symbol.getDigit(wHd));
        }

        if (!wDs.isEmpty() || (wTd > 0))
        {
            wDs.add(Symbol.getDigit(wTd));
        }

        wDs.add(Symbol.getDigit(wOd));

        return wDs.toArray(new Symbol[wDs.size()]);
    }

    public static Symbol getFlag(boolean aUp, boolean aShort)
    {
        if (aUp)
        {
            if (aShort)
            {
                return NOTE_FLAG_UP_SHORT;
            }
            else
            {
                return NOTE_FLAG_UP_LONG;
            }
        }
        else if (aShort)
        {
            return NOTE_FLAG_DOWN_SHORT;
        }
        else
        {
            return NOTE_FLAG_DOWN_LONG;
        }
    }

    public static double getLedgerLineOffset()
    {
        return ledgerLineOffset;
    }

    public static double getLedgerLineWidth()
    {
        return ledgerLineWidth;
    }

    public static Symbol getNote(Note aNote)
    {
        // Lengths 128..255 give index 0 and NOTE_WHOLE, 64..127 give NOTE_HALF, and 33..63 give
        // NOTE_QESTSH. Anything up to 32 takes the else branch and also gets NOTE_QESTSH.
        if (aNote.getLength() > 32)
        {
            return values()[NOTE_WHOLE.ordinal() + lengthToIndex[aNote.getLength()]];
        }
        else
        {
            return NOTE_QESTSH;
        }
    }

    public static double getNoteHeadWidth()
    {
        return noteHeadWidth;
    }

    public static Symbol getRest(Rest rest)
    {
        // 128 gives REST_WHOLE, 64 REST_HALF, and each halving moves one rest further, down to 1
        // giving the hundred-twenty-eighth rest. Length 0 gives EMPTY.
        if (rest.getLength() > 0)
        {
            return values()[REST_WHOLE.ordinal() + lengthToIndex[rest.getLength()]];
        }
        else
        {
            return EMPTY;
        }
    }

    private static void initializeLengthToIndexTable()
    {
        // i goes up exactly when l reaches a power of two, so an entry is 7 minus floor(log2 l):
        // 128..255 give 0, 64..127 give 1, and 1 gives 7.
        for (int l = 0, cl = 1, i = 0; l < 256; l++)
        {
            if (l >= cl)
            {
                cl <<= 1;
                i++;
            }

            lengthToIndex[l] = 8 - i;
        }

        // Entry 0 would otherwise be 8.
        lengthToIndex[0] = 0;
    }

    /**
     * The height is the transform scale for every glyph. The font from createFont has point size
     * 1, so the per-glyph offsets are fractions of this height.
     */
    public static void size(double pHeight)
    {
        for (Symbol wSymbol : values())
        {
            wSymbol.size(pHeight, SYMBOL_FONT);
        }

        // For a head glyph width of 10, the head width is 9.5, the ledger line is 11.875 and the
        // offset is 1.1875, which is half the excess on each side.
        noteHeadWidth = NOTE_QESTSH.getWidth() * .95;
        ledgerLineWidth = noteHeadWidth * LEDGER_LINE_MARGIN;
        ledgerLineOffset = (ledgerLineWidth - noteHeadWidth) / 2;
    }

    /**
     * Returns null and prints the stack trace if the resource cannot be read or parsed.
     */
    private static Font loadSymbolFont(String pFontResource)
    {
        Font wFont = null;

        try
        {
            InputStream wIs = Symbol.class.getClassLoader().getResourceAsStream(pFontResource);

            wFont = Font.createFont(Font.TRUETYPE_FONT, wIs);

            wIs.close();
        }
        catch (Exception pEx)
        {
            pEx.printStackTrace();
        }

        return wFont;
    }

}
