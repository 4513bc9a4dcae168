package com.mirevo.smt.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one asset, newest first.
 */
public class ResultsByAsset
{
    private String asset;
    private List<Results> results = new ArrayList<Results>();

    public ResultsByAsset(String pAsset)
    {
        asset = pAsset;
    }

    void addResults(Results pResults)
    {
        int i = 0;
        while (i < results.size() && results.get(i).getTimestamp() > pResults.getTimestamp())
            i++;
        results.add(i, pResults);
    }

    public List<Results> getResults()
    {
        return results;
    }

    /**
     * @return the results with the highest score (the newest of equal ones)
     */
    public Results getBestResults()
    {
        Results wBest = null;
        for (Results wResults : results)
            if (wBest == null || wResults.getScore() > wBest.getScore())
                wBest = wResults;
        return wBest;
    }

    @Override
    public String toString()
    {
        return asset;
    }
}
