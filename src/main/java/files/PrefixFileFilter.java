/*
 * Matches the prefix case-sensitively against the file's own name, not its directory path.
 */
package files;

import java.io.File;
import java.io.FileFilter;

public class PrefixFileFilter implements FileFilter {
	public final String prefix;

	public PrefixFileFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().startsWith(prefix);
	}
}
