package se.c2.business.uploadmonitor;

/**
 * The log of one upload, as the upload status of a session collects them.
 */
public class UploadLog {
}
