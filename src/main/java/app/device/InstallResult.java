package app.device;

/** What an install attempt ends with: Installed, OAuthRequired or ReplacementRequired. */
public interface InstallResult {
}
