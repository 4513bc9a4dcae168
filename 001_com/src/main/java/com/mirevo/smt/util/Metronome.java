/*
 * Plays a short WAV tick on demand through a Java Sound source line. The constructor loads the
 * whole sound into memory. start opens a line and launches a worker thread that writes the tick
 * and then waits on the shared lock. Each trigger flushes the line and wakes the worker so it
 * plays again; stop closes the line and wakes the worker, which then leaves its loop.
 */
package com.mirevo.smt.util;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class Metronome
{
  private SourceDataLine line;
  private AudioFormat tickSoundFormat; 
  private byte[] tickSound;
  /**
   * When false, trigger does nothing, but the worker thread keeps running.
   */
  private boolean enabled = true; 
  private Object lock = new Object();
  
  public Metronome(URL pWavFile)
  {
    setTickSound(pWavFile);
  }
  
  private void feedLine()
  {
    line.write(tickSound, 0, tickSound.length);
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  protected void openLine()
  {
    try
    {
      line = AudioSystem.getSourceDataLine(tickSoundFormat);
      // Requests a buffer the size of one tick.
      line.open(tickSoundFormat, tickSound.length);
      line.start();
    } catch(LineUnavailableException e)
    {
      e.printStackTrace();
      line = null;
    }
  }
  
  public void setEnabled(boolean pEnabled)
  {
    enabled = pEnabled;
  }
  
  public void start()
  {
    // Without a loaded sound there is nothing to play, and a line that is still open means a
    // worker is already running, so no second worker starts.
    if(tickSound != null && (line == null || !line.isOpen()))
    {
      openLine();
      new Thread(new Worker()).start();
    }
  }
  
  public void stop()
  {
    synchronized(lock)
    {
      if(line != null)
      {
        line.flush();
        line.stop();
        line.close();
      }
      lock.notify();
    }
  }
  
  public void trigger()
  {
    if(enabled && line != null)
    { 
      // Flushing discards whatever is left of the previous tick so the new one starts at once.
      line.flush();
      synchronized(lock)
      {
        lock.notify();
      }
    }
  }
  
  private void setTickSound(URL pWavFile)
  {
    synchronized(lock)
    {
      try(AudioInputStream wAs = AudioSystem.getAudioInputStream(pWavFile))
      {
        tickSoundFormat = wAs.getFormat();
        ByteArrayOutputStream wBaos = new ByteArrayOutputStream();
        byte[] wRb = new byte[1024];
        int wRs = 0;        
        while((wRs = wAs.read(wRb)) != -1)
          wBaos.write(wRb, 0, wRs);
        
        tickSound = wBaos.toByteArray();
      } catch(Exception pEx)
      {
        pEx.printStackTrace();
      }
    }
  }
  
  private class Worker implements Runnable
  {
    public void run()
    {
      System.out.println("- Metronome started.");
      try
      {
        while(line.isOpen())
        {
          try
          {
            feedLine();
            synchronized(lock)
            {
              // Checked under the lock so that a stop which has already closed the line doesn't
              // leave the worker waiting.
              if(line.isOpen())
                lock.wait();
            }
            line.drain();
          } catch(InterruptedException pEx)
          {
          }
        }
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
      
      System.out.println("- Metronome stopped.");
    }
  }
}
