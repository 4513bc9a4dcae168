package com.mirevo.smt.statistics;

import com.mirevo.smt.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the results of the practice runs, grouped by asset. Each result is
 * written with FileHelper to its own file &lt;timestamp&gt;.xml in the folder,
 * and all of them are read back when the manager is created.
 */
public class StatisticsManager
{
    private File folder;
    /**
     * The TreeMap keeps the assets sorted by name for getResultsByAsset.
     */
    private Map<String, ResultsByAsset> resultsByAsset = new TreeMap<String, ResultsByAsset>();

    public StatisticsManager(File pFolder)
    {
        folder = pFolder;

        // listFiles gives null when the folder is missing or no directory; nothing is loaded then.
        File[] wFiles = folder.listFiles();
        if (wFiles != null)
            for (File wFile : wFiles)
                if (wFile.getName().endsWith(".xml"))
                {
                    try
                    {
                        // An unreadable file, or one holding no Results, is skipped with its
                        // trace, and the others still load.
                        keep((Results) FileHelper.loadFile(wFile, FileHelper.FileType.STATISTICS));
                    } catch (Exception pEx)
                    {
                        pEx.printStackTrace();
                    }
                }
    }

    private void keep(Results pResults)
    {
        ResultsByAsset wResultsByAsset = resultsByAsset.get(pResults.getAsset());
        if (wResultsByAsset == null)
        {
            wResultsByAsset = new ResultsByAsset(pResults.getAsset());
            resultsByAsset.put(pResults.getAsset(), wResultsByAsset);
        }
        wResultsByAsset.addResults(pResults);
    }

    /**
     * Keeps the results and writes them to their file.
     * 
     * @throws IOException if the file can't be written: the results are then lost at the next start
     */
    public void addResult(Results pResults) throws IOException
    {
        // The results are kept in memory before the write, so they stay visible until restart even
        // if saveFile throws.
        keep(pResults);
        // The folder is created at the first save, because the constructor only reads it.
        folder.mkdirs();

        FileHelper.saveFile(pResults, new File(folder, pResults.getTimestamp() + ".xml"));
    }

    /**
     * @return the results grouped by asset, sorted by asset name
     */
    public Collection<ResultsByAsset> getResultsByAsset()
    {
        return resultsByAsset.values();
    }
}
