/*
 * Prints debugging traces of a SheetReader's state to standard output, one line per call.
 * traceSheetReader writes the reader's position and then one bracketed column for each staff
 * reader, holding its current beat, position, index and state changes. traceBeat and traceDuration
 * build the text for the beat column.
 */
package com.mirevo.smt.util;

import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.reader.StaffReader;

import kjx.util.StringToolkit;

public class DebugToolkit
{
  public static void traceSheetReader(SheetReader pSr)
  {
    System.out.print(StringToolkit.pad(pSr.getPosition(), 5, true));
    for(StaffReader wStaffReader : pSr.getStaffReaders())
    {
      System.out.print(" | [ " +
      StringToolkit.pad(traceBeat(wStaffReader.getBeat()), 30) +
      " " + StringToolkit.pad(wStaffReader.getPosition(), 5, true) +
      " " + StringToolkit.pad(wStaffReader.getIndex(), 3, true) +
      " " + StringToolkit.pad(wStaffReader.getStateChanges(), 30) +
      " ] ");
    }
    System.out.println();
  }
  
  public static String traceBeat(Beat pBeat)
  {
    // A missing beat yields null rather than an empty pair of braces.
    if(pBeat == null) return null;
    StringBuilder wDurations = new StringBuilder();
    for(int i = 0; i < pBeat.getDurationCount(); i++)
    {
      if(wDurations.length() > 0) wDurations.append(", ");
      wDurations.append(traceDuration(pBeat.getDuration(i)));
    }
    return "{ " + wDurations.toString() + " }";
  }
  
  public static String traceDuration(Duration pDuration)
  {
    StringBuilder wSb = new StringBuilder();
    // An asterisk marks an instance of exactly Duration, not of a subclass such as Note. It is
    // followed by the toString text and then the length in angle brackets, e.g. a length of 4 ends
    // in "<4>".
    if(pDuration.getClass() == Duration.class) wSb.append("*");
    wSb.append(pDuration.toString());
    wSb.append(" <");
    wSb.append(pDuration.getLength());
    wSb.append(">");
    return wSb.toString();
  }
}
