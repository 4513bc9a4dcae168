#!/usr/bin/python3
# Builds MusicalSymbols.ttf for com.mirevo.smt.core.view.util.Symbol from the
# glyphs of LilyPond's Emmentaler font (Debian: lilypond-fonts, OFL-1.1).
# Needs Debian packages: fontforge python3-fontforge lilypond-fonts
# Run: /usr/bin/python3 build-font.py [OUT.ttf]
#
# Convention: Symbol draws the font at size 1 scaled by Symbol.size(scale),
# which the views call with LayoutContext.getScale()/31.9; StaffView makes one
# staff space rowHeight/11 = 0.0079773*scale, so 1 em = R = 3.9297 staff
# spaces (about the height of the five-line staff).  Each glyph is placed so
# that, after Symbol's per-glyph (ox, oy, scx, scy) transform, it lands where
# the calling view expects it (positions below in staff spaces, y down,
# relative to the point the view renders the symbol at).
import glob, sys, fontforge, psMat

R = 11.0 / (31.9 * 0.9 * 0.975 / 10)          # staff spaces per em
E = 250.0                                      # Emmentaler units per staff space
OUT = sys.argv[1] if len(sys.argv) > 1 else 'MusicalSymbols.ttf'
OTF = sorted(glob.glob('/usr/share/lilypond/*/fonts/otf/'))[-1]
emm = fontforge.open(OTF + 'emmentaler-20.otf')
brc = fontforge.open(OTF + 'emmentaler-brace.otf')

f = fontforge.font()
f.encoding = 'UnicodeFull'
f.em = 1000
f.ascent, f.descent = 800, 200
f.fontname = 'SMTMusicalSymbols'
f.familyname = 'SMT Musical Symbols'
f.fullname = 'SMT Musical Symbols'
f.weight = 'Regular'
f.version = '1.0'
f.copyright = ('Glyphs from LilyPond\'s music font, (c) 1996-2017 The LilyPond authors; '
               'modified for Sheet Music Teacher. Licensed under the SIL Open Font License 1.1.')
f.appendSFNTName('English (US)', 'License', 'SIL Open Font License, Version 1.1')
f.appendSFNTName('English (US)', 'License URL', 'https://openfontlicense.org')

def rect(x0, y0, x1, y1):
    c = fontforge.contour()
    for x, y in ((x0, y0), (x0, y1), (x1, y1), (x1, y0)):   # clockwise (PostScript)
        c += fontforge.point(x, y)
    c.closed = True
    return c

def place(cp, src, name, src_pt, dst, sym=(0, 0, 1, 1), spu=1 / E, sx=1.0, sy=1.0, extra=(), clip=None):
    """Copy glyph `name` of font `src` to code point cp. src_pt (source units)
    lands at dst (staff spaces, y down, relative to the render point) once Symbol
    applies sym=(ox, oy, scx, scy). spu = staff spaces per source unit, sx/sy
    extra squeezes; extra = rectangles (source units) added;
    clip = (y0, y1) keeps only that band of the source glyph."""
    ox, oy, scx, scy = sym
    layer = src[name].foreground.dup() if name else fontforge.layer()
    for r in extra:
        layer += rect(*r)
    if clip:
        bb = src[name].boundingBox()
        layer += rect(bb[0] - 10, clip[0], bb[2] + 10, clip[1])
        layer.intersect()
    ax = 1000 * spu * sx / (R * scx)
    ay = 1000 * spu * sy / (R * scy)
    fx = 1000 * (dst[0] / (R * scx) - ox)
    fy = 1000 * (oy - dst[1] / (R * scy))
    layer.transform(psMat.compose(psMat.scale(ax, ay),
                                  psMat.translate(fx - ax * src_pt[0], fy - ay * src_pt[1])))
    g = f.createChar(cp, 'uni%04X' % cp if cp > 127 else fontforge.nameFromUnicode(cp))
    g.foreground = layer
    g.width = max(0, int(round(g.boundingBox()[2]))) if name or extra else 250
    return g

def emm_place(cp, name, src_pt, dst, sym=(0, 0, 1, 1), **kw):
    return place(cp, emm, name, src_pt, dst, sym, **kw)

place(ord(' '), emm, None, (0, 0), (0, 0))

# Note heads: left edge / vertical centre on the note's line or space.
NOTE = (-0.007, 0.0, 1.05, 1.05)
emm_place(ord('w'), 'noteheads.s0', (0, 0), (0, 0), NOTE)
emm_place(0x02D9, 'noteheads.s1', (0, 0), (0, 0), NOTE)
emm_place(0x0153, 'noteheads.s2', (0, 0), (0, 0), NOTE)
emm_place(ord('.'), 'dots.dot', (0, 0), (0, 0))

# Flags: render point is the stem end (1px Java line). Long = eighth flag,
# short = shallower copy for the additional flags, carrying a stem piece
# since FlagView stacks short flags beyond the stem end.
STEM_DX = 0.06
SHORT_Y = 0.65                     # short flag hook height factor
ST = 24                            # stem piece thickness, source units
STL = 2.4 * E                      # stem piece length: short flag height, so FlagView spaces flags 0.8 sp
emm_place(ord('j'), 'flags.u3', (0, 0), (STEM_DX, 0), (-0.285, 0.85, 1.0, 1.0))
emm_place(0x02DA, 'flags.u3', (0, 0), (STEM_DX, 0), (-0.285, 0.2, 1.0, 1.0), sy=SHORT_Y,
          extra=[(-16 - ST / 2, -STL / SHORT_Y, -16 + ST / 2, 0)])
emm_place(ord('J'), 'flags.d3', (0, 0), (STEM_DX, 0), (-0.015, -0.85, 1.0, 1.0))
emm_place(0xE01E, 'flags.d3', (0, 0), (STEM_DX, 0), (-0.015, -0.2, 1.0, 1.0), sy=SHORT_Y,
          extra=[(-16 - ST / 2, 0, -16 + ST / 2, STL / SHORT_Y)])

# Rests: render point is the middle staff line.
emm_place(0x2211, 'rests.0', (0, 0), (0, -1))           # hangs from the 4th line
emm_place(0x00D3, 'rests.1', (0, 0), (0, 0))            # sits on the middle line
for cp, n, oy in ((0x0152, '2', 0.0), (0x2030, '3', -0.13), (0x2248, '4', 0.12),
                  (0x00AE, '5', 0.12), (0x00D9, '6', 0.12), (0x00C2, '7', 0.37)):
    bb = emm['rests.' + n].boundingBox()
    up = 1 if n in '67' else 0      # as LilyPond, raise the 64th and 128th rests a space
    emm_place(cp, 'rests.' + n, (bb[0], 0), (0, -up), (0, oy, 1, 1))

# Accidentals: vertical centre (the note position) on the render point, ink from x=0.
for ch, n, scy in (('b', 'flat', 0.93), ('#', 'sharp', 0.65), ('n', 'natural', 1.0)):
    bb = emm['accidentals.' + n].boundingBox()
    emm_place(ord(ch), 'accidentals.' + n, (bb[0], 0), (0, 0), (0, 0, 1, scy))

# Clefs: render point is the middle line. F clef on the 4th line, G clef on the 2nd.
bb = emm['clefs.F'].boundingBox()
emm_place(ord('?'), 'clefs.F', (bb[0], 0), (0.25, -1), (0, 0.48, 1, 0.98))
bb = emm['clefs.G'].boundingBox()
emm_place(ord('&'), 'clefs.G', (bb[0], 0), (0.25, 1), (0, 0.52, 1, 1))

# Time signature digits: two staff spaces high, ink top at the render point.
for d, n in enumerate(('zero', 'one', 'two', 'three', 'four', 'five', 'six', 'seven', 'eight', 'nine')):
    emm_place(ord('0') + d, n, (emm[n].boundingBox()[0], 500), (0.12, 0), (0, 0.2, 1.14, 1.14))

# Tempo mark: small quarter note with stem, its head resting on the text baseline.
TK = 0.75
h = emm['noteheads.s2'].boundingBox()
emm_place(0x00DA, 'noteheads.s2', (0, h[1]), (-0.45, 1.32), (0, 0.25, 1, 1), spu=TK / E,
          extra=[(h[2] - 32, 40, h[2], 3.5 * E)])

# Brace: the two halves of one brace over two staves (15 spaces, top line of
# the upper staff to bottom line of the lower one). Each half is drawn with
# its ink from the render point down, right edge 0.3 space left of the row.
bn = min((g for g in brc.glyphs() if g.glyphname.startswith('brace')),
         key=lambda g: abs((g.boundingBox()[3] - g.boundingBox()[1]) - 7600)).glyphname
bb = brc[bn].boundingBox()
spu = 15.0 / (bb[3] - bb[1])
ACC = (0, 0.95, 1, 0.975)
place(0x00DF, brc, bn, (bb[0], bb[3]), (-0.3, 0), ACC, spu=spu, sx=1.4, clip=(0, bb[3] + 10))
place(0x00CD, brc, bn, (bb[0], 0), (-0.3, 0), ACC, spu=spu, sx=1.4, clip=(bb[1] - 10, 0))

f.selection.all()
f.removeOverlap()
f.correctDirection()
f.generate(OUT)
print('wrote', OUT, 'brace glyph', bn)
