package PriveRel;

import java.awt.Image;
import java.util.Hashtable;

class ImageDatabase extends Hashtable
{
    CommModule comm;

    ImageDatabase(CommModule comm){
	this.comm = comm;
    }
    // Class designed to store image information.  The width
    // and height of the image is calculated on creation.
    class ImageEntry
    {
        ImageEntry(String fname, Image im){
	    fileName = fname;
	    this.im = im;
	    // With a null observer these return -1 if the size is not yet known.
	    width = im.getWidth(null);
	    height = im.getHeight(null);
	}

	String fileName;
	Image im;
	int width;
	int height;
    }

    /**
     * Images are cached by file name. A failed load returns null and is not cached, so later calls
     * try again.
     */
    Image get(String fname){
	// See if one of these names is in the hash table
	if(!containsKey(fname)){
	    // If not, load the image through the comm module, and add to table
	    Image im = comm.getImageFromFilename (fname);
	    if (im != null){
		super.put(fname, new ImageEntry(fname,im));
		return im;
	    }
	    return null;
	}
      // If it is in the hash table, then return the image
      return ((ImageEntry)super.get(fname)).im;
    }
}
