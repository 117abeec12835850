package com.lanretro.starmobile.beryllium.executor;

import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationRecord;

import java.util.Comparator;

/**
 * Orders reputations in ascending order of their openDatabase() value. The client argument is
 * ignored.
 */
final class ReputationComparator
  implements Comparator
{
  ReputationComparator(ReputationClient paramReputationClient) {}
  
  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileReputation localFileReputation1 = (FileReputation)paramObject1;
    FileReputation localFileReputation2 = (FileReputation)paramObject2;
    return ((FileReputationRecord)localFileReputation1).getIndex() - ((FileReputationRecord)localFileReputation2).getIndex();
  }
}
