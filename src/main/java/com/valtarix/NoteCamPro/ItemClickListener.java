/*
 * Turns a tap on a browser entry into the next view. "../" moves to the parent, "../ [Devices]"
 * opens a device list, and device entries jump to internal storage or sdCardRoot. Directories are
 * opened with navigateTo, and other files are passed to pendingFileActions. Every move cancels the
 * current dialog and calls show again on the same FileBrowser, whose entries and currentDir were
 * updated first.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;
import android.os.Environment;

import app.storage.StorageDirs;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ItemClickListener implements DialogInterface.OnClickListener
{
    final FileBrowser owner;
    
    ItemClickListener(FileBrowser owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialogInterface, int n)
    {
        String entry = owner.entries[n];
        
        FileBrowser fileBrowser = owner;
    	
    	String internalText = fileBrowser.context.getString(R.string.Setting_Storage_Internal) + "\n";
    	String sdText = fileBrowser.context.getString(R.string.Setting_Storage_SDCard) + "\n";
    	int internalLen = internalText.length();
    	int sdLen = sdText.length();
        
        // Device entries begin with a label and a newline, and requiring the entry to be longer
        // than both labels keeps the substring calls below within bounds.
        boolean isSpecial = entry.length() > internalLen && entry.length() > sdLen;
        
        File nextDir;
        if (entry.equals("../")) {
        	List<String> roots = FileBrowser.getStorageRoots(fileBrowser.context);
        	String[] arr = roots.toArray(new String[0]);
        	// Going up is blocked once currentDir lies on the SD card and its path is a shorter
        	// part of sdCardRoot's path, so the device list is shown instead. With hypothetical
        	// root /m/sd and sdCardRoot /m/sd/A/d/files, "../" from /m/sd/A opens the list, while
        	// from /m/sd/A/d/files/x it goes to the parent.
        	if (arr.length > 1 && arr[1] != null &&
        		fileBrowser.currentDir.getAbsolutePath().contains(arr[1]) &&
        		FileBrowser.sdCardRoot.getAbsolutePath().contains(fileBrowser.currentDir.getAbsolutePath()) &&
        		FileBrowser.sdCardRoot.getAbsolutePath().length() > fileBrowser.currentDir.getAbsolutePath().length()) {
        		nextDir = null;
        	}
        	else {
        		nextDir = fileBrowser.currentDir.getParentFile();
        	}
        }
        else if (entry.equals("../ [Devices]")) {
        	nextDir = null;
        }
        else if (isSpecial && entry.substring(0, internalLen).equals(internalText)) {
        	nextDir = Environment.getExternalStorageDirectory();
        }
        else if (isSpecial && entry.substring(0, sdLen).equals(sdText)) {
        	nextDir = FileBrowser.sdCardRoot;
        }
        else {
            nextDir = new File(fileBrowser.currentDir, entry);
        }
        if (nextDir == null) {
        	// Show the device list with the capacity of internal storage and SD card
        	FileBrowser ref = owner;
        	// A null currentDir makes show draw the device title with only Cancel.
        	ref.currentDir = null;
        	List<String> roots = FileBrowser.getStorageRoots(ref.context);
        	String[] arr = roots.toArray(new String[0]);
        	
        	// StatFs sizes are turned into GB with two decimals: bytes times 100 divided by 1024
        	// three times, then by 100. For example, 64 GiB gives 6400 and then 64.0, and 16 GiB
        	// free gives 16.0 and 25%.
        	StatFs stats = new StatFs(owner.rootPath);
        	long totalBlocks = stats.getBlockCountLong();
        	long blockSize = stats.getBlockSizeLong();
        	long freeBlocks = stats.getAvailableBlocksLong();
        	
        	long capacity = totalBlocks * blockSize * 100 / 1024 / 1024 / 1024;
        	float capacityGB = capacity / 100.0f;
        	
        	long free = freeBlocks * blockSize * 100 / 1024 / 1024 / 1024;
        	float freeGB = free / 100.0f;
        	
        	List<String> list = new ArrayList<String>();
        	
        	// If the capacity rounds down to 0.00, the float division gives NaN or infinity, which
        	// the int cast turns into 0 or Integer.MAX_VALUE.
        	int freePercent = (int)(freeGB * 100.0f / capacityGB);
        	
        	String title = owner.context.getString(R.string.Setting_Storage_Internal) + "\n";
			String text = title + owner.context.getString(R.string.Setting_Storage_Capacity) + ": " + freeGB + "GB/" + capacityGB + "GB (" + freePercent + "%)";
	        list.add(text);
        	
        	// The second storage root from getStorageRoots is measured as the SD card, so at least
        	// two roots are needed here.
        	StatFs stats1 = new StatFs(arr[1]);
        	long totalBlocks1 = stats1.getBlockCountLong();
        	long blockSize1 = stats1.getBlockSizeLong();
        	long freeBlocks1 = stats1.getAvailableBlocksLong();
        	
        	long capacity1 = totalBlocks1 * blockSize1 * 100 / 1024 / 1024 / 1024;
        	float capacityGB1 = capacity1 / 100.0f;
        	
        	long free1 = freeBlocks1 * blockSize1 * 100 / 1024 / 1024 / 1024;
        	float freeGB1 = free1 / 100.0f;
        	
        	StorageDirs.getAppFilesDirs(owner.context);
        	
        	int freePercent1 = (int)(freeGB1 * 100.0f / capacityGB1);
        	
        	String title2 = owner.context.getString(R.string.Setting_Storage_SDCard) + "\n";
        	String text2 = title2 + owner.context.getString(R.string.Setting_Storage_Capacity) + ": " + freeGB1 + "GB/" + capacityGB1 + "GB (" + freePercent1 + "%)\n";
        	
        	// The SD path is shown relative to the card root with its last five characters
        	// removed, so a hypothetical [SD]/A/d/files becomes [SD]/A/d/.
        	String fullSDPath = "[SD]" + FileBrowser.sdCardRoot.getPath().substring(arr[1].length());
        	String subFullPath = fullSDPath.substring(0, fullSDPath.length() - 5);
        	
        	String text3 = text2 + owner.context.getString(R.string.Setting_Storage_SDCard_Warning1) + " " + subFullPath + "\n";
        	String text4 = text3 + owner.context.getString(R.string.Setting_Storage_SDCard_Warning2);
        	
        	list.add(text4);
	        	
	        // entries must be replaced before show, which reads it.
	        owner.entries = (String[])list.toArray(new String[0]);
	        dialogInterface.cancel();
	        owner.show();
        }
        else if (nextDir.isDirectory()) {
            FileBrowser ref = owner;
            ref.navigateTo(nextDir);
            dialogInterface.cancel();
            dialogInterface.dismiss();
            owner.show();
        }
        else {
            // Non-directory entries appear only when allowModify is false.
            fileBrowser.pendingFileActions.forEachItem(new PendingFileAction(fileBrowser, nextDir));
        }
    }
}
