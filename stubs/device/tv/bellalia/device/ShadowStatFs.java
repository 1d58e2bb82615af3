/*
 * StatFs figures come from the host folder's java.io.File space values with a fixed 4096 block
 * size; a missing path gives zeros here, where Android's StatFs throws.
 */
package tv.bellalia.device;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Device stand-in: the phone's storage. StatFs reports the folder's real size and free space. */
@Implements(StatFs.class)
public class ShadowStatFs {

	private static final long BLOCK_SIZE = 4096;
	private File path;

	@Implementation
	protected void __constructor__(String path) {
		this.path = new File(path);
	}

	@Implementation
	protected void restat(String path) {
		this.path = new File(path);
	}

	@Implementation
	protected long getBlockSizeLong() {
		return BLOCK_SIZE;
	}

	@Implementation
	protected int getBlockSize() {
		return (int) BLOCK_SIZE;
	}

	@Implementation
	protected long getAvailableBlocksLong() {
		return path.getUsableSpace() / BLOCK_SIZE;
	}

	@Implementation
	protected int getAvailableBlocks() {
		return (int) Math.min(Integer.MAX_VALUE, getAvailableBlocksLong());
	}

	@Implementation
	protected long getFreeBlocksLong() {
		return path.getFreeSpace() / BLOCK_SIZE;
	}

	@Implementation
	protected long getBlockCountLong() {
		return path.getTotalSpace() / BLOCK_SIZE;
	}

	@Implementation
	protected long getAvailableBytes() {
		return path.getUsableSpace();
	}

	@Implementation
	protected long getFreeBytes() {
		return path.getFreeSpace();
	}

	@Implementation
	protected long getTotalBytes() {
		return path.getTotalSpace();
	}
}
