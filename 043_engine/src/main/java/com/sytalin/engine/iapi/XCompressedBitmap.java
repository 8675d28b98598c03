package com.sytalin.engine.iapi;

import com.sytalin.engine.internal.general.CompressedBitmap;

public interface XCompressedBitmap {
    
    /**
     * This is the shared factory for the default implementation; call cFactory.create(size).
     */
    Factory cFactory = new CompressedBitmap.Factory();
    
    public boolean get(int i);

    public void set(int i);

    public void clear(int i);

    /**
     * A factory used to get a new XCompressedBitmap object
     */
    public interface Factory {
        public XCompressedBitmap create(int size);
    }

}
