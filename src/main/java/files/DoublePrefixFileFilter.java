package files;

// Accepts the files that ChangeEncryptionIntentService marked with "__"
public final class DoublePrefixFileFilter extends PrefixFileFilter {
	public DoublePrefixFileFilter() {
		// This matches names like "__" + salt + "bad", and the match is case-sensitive.
		super("__");
	}
}
