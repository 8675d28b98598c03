/*
 * Interns strings under integer handles with reference counts. retain returns one handle per
 * distinct string and counts each holder, release drops a count and forgets the string at zero,
 * and get maps a handle back to its string. The handle table and the string-to-handle map must
 * change together.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.AbstractCloneable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;

import java.util.HashMap;
import java.util.Map;

public class StringHeap implements SubxPublicCloneable {

    private class Entry extends AbstractCloneable implements SubxPublicCloneable {
        
        String string;
        int refCount=0;
        
        Entry(String value){
            this.string=value;
        }
        public Entry clone(){
            return (Entry) super.clone();
        }
    }
    
    IntegerHashtable<Entry> strings = new IntegerHashtable<Entry>();
    Map<String,Integer> map = new HashMap<String,Integer>();
    int next=0;
    
    /**
     * Handles come from a counter that only moves forward and skips ids still in the table, so
     * this counter never hands out a released handle again.
     */
    public int retain(String value){
        Integer index = map.get(value);
        Entry entry;
        if(index == null){
            entry=new Entry(value);
            while(strings.contains(next)){
                ++next;
            }
            index=next;
            strings.put(next,entry);
            map.put(value,index);
            ++next;
        }
        else{
            entry=strings.get(index);
        }
        ++entry.refCount;
        return index;
    }
    public StringHeap clone(){
        try {
            StringHeap clone = (StringHeap) super.clone();
            clone.strings = strings.deepClone();
            clone.map = new HashMap<String,Integer>(map);
            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call should match an earlier retain. At zero both the entry and the map entry go, so a
     * later retain of that string gets a new handle.
     */
    public void release(int offset) {
        Entry entry=strings.get(offset);
        --entry.refCount;
        if(entry.refCount == 0){
            strings.remove(offset);
            map.remove(entry.string);
        }
    }
    
    public String get(int offset) {
        Entry entry=strings.get(offset);
        if(entry==null){
            return null;
        }
        return entry.string;
    }
    public int getMemorySize() {
        return strings.getMemorySize()+strings.size()*8;
    }    

}
