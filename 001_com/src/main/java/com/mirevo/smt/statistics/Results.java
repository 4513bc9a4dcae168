package com.mirevo.smt.statistics;

import java.text.DateFormat;
import java.util.Date;

/**
 * The results of one practice run of an asset (a sheet resource). Only the
 * measured values are kept (and written by the XmlSerializer); accuracy, speed
 * and score are derived from them.
 */
public class Results
{
    private String asset;
    private long timestamp;
    private long playDuration;
    private boolean completed;
    private int originalNotes;
    private int notesPlayed;
    private int notesPlayedCorrectly;
    private int precision;

    /** For the XmlSerializer. */
    private Results()
    {
    }

    /**
     * @param pAsset the name of the practised sheet resource
     * @param pTimestamp when the run ended, in ms since the epoch
     * @param pPlayDuration the play time in ms
     * @param pCompleted whether the sheet was played to its end
     * @param pOriginalNotes the number of notes in the original sheet
     * @param pNotesPlayed the number of notes played
     * @param pNotesPlayedCorrectly the number of notes played correctly
     * @param pPrecision the precision in 1/128 note units: 1 (1/128 note) .. 128 (whole note)
     */
    public Results(String pAsset, long pTimestamp, long pPlayDuration, boolean pCompleted,
            int pOriginalNotes, int pNotesPlayed, int pNotesPlayedCorrectly, int pPrecision)
    {
        asset = pAsset;
        timestamp = pTimestamp;
        playDuration = pPlayDuration;
        completed = pCompleted;
        originalNotes = pOriginalNotes;
        notesPlayed = pNotesPlayed;
        notesPlayedCorrectly = pNotesPlayedCorrectly;
        precision = pPrecision;
    }

    public String getAsset()
    {
        return asset;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public long getPlayDuration()
    {
        return playDuration;
    }

    public boolean getCompleted()
    {
        return completed;
    }

    public int getOriginalNotes()
    {
        return originalNotes;
    }

    public int getNotesPlayed()
    {
        return notesPlayed;
    }

    public int getNotesPlayedCorrectly()
    {
        return notesPlayedCorrectly;
    }

    /**
     * Accuracy = notes played correctly / max(original notes, notes played),
     * a fraction 0..1 (0 when nothing was to play): both missed and extra
     * notes lower it.
     */
    public double getAccuracy()
    {
        int wNotes = Math.max(originalNotes, notesPlayed);
        return wNotes == 0 ? 0 : (double) notesPlayedCorrectly / wNotes;
    }

    /**
     * Speed = notes played per minute of play time (0 without play time).
     */
    public double getSpeed()
    {
        return playDuration == 0 ? 0 : notesPlayed * 60000d / playDuration;
    }

    /**
     * Score = 125 x precision level x accuracy, 0..1000, where the precision
     * level is 8 - log2(precision): 1 for whole notes (128) up to 8 for 1/128
     * notes (1). So a finer precision gives a higher score.
     */
    public double getScore()
    {
        int wLevel = 8 - (31 - Integer.numberOfLeadingZeros(precision));
        return 125 * wLevel * getAccuracy();
    }

    /**
     * The session label: date and time of the run.
     */
    @Override
    public String toString()
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(timestamp));
    }
}
