package com.lanretro.starmobile.beryllium.executor;

import com.lanretro.starmobile.beryllium.FileReputationRecord;

import java.util.Comparator;

/**
 * Orders reputations in ascending order of their getIndex() value. The client argument is
 * ignored.
 */
final class ReputationComparator
  implements Comparator
{
  ReputationComparator(ReputationClient client) {}
  
  public final int compare(Object first, Object second)
  {
    return ((FileReputationRecord)first).getIndex() - ((FileReputationRecord)second).getIndex();
  }
}
