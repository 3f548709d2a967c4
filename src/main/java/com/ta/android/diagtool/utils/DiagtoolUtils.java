/*
 * Static helpers used across the library: argument checks that throw DiagtoolException on bad
 * input, key building for the stack maps, and rendering of stack trees into indented log lines.
 * Two static fields hold shared state. The first is the Android Context, which stays null until
 * verifyContext succeeds and is read through getContext for preferences and device-id lookups. The
 * second is the verbose flag, which widens what collectMessages emits. collectMessages walks each
 * stack through collectLines, and collectLines calls DiagtoolStack.format, which relies on repeat
 * and formatDuration.
 */
package com.ta.android.diagtool.utils;

import android.content.Context;
import android.util.Base64;

import com.ta.android.diagtool.Diagtool;
import com.ta.android.diagtool.exception.DiagtoolException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collection of utility function for the Diagtool library.
 */
public class DiagtoolUtils {

    /**
     * Set only through setVerbose; when true, collectLines expands the children of every stack,
     * not just of failed ones.
     */
    private static boolean verbose;
    /**
     * One Context serves all callers: getContext returns null until verifyContext stores a
     * non-null value, and each later successful call replaces it.
     */
    private static Context context;

    public static String base64(byte[] source) {
        return Base64.encodeToString(source, 0);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Hashes the UTF-8 bytes of text; getHashedTerminalId catches any exception thrown here,
     * including the one from a null text, and falls back to a fixed string.
     */
    public static byte[] hashSHA256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA256");
        md.update(text.getBytes("UTF-8"));
        return md.digest();
    }

    public static void setVerbose(boolean verbosePassed) {
        verbose = verbosePassed;
    }

    /**
     * Null is rejected before the assignment, so a failed call leaves any earlier Context in
     * place.
     */
    public static void verifyContext(Context passedcontext) throws DiagtoolException {
        if (passedcontext == null) {
            throw new DiagtoolException("Context could not be null.");
        }
        DiagtoolUtils.context = passedcontext;
    }

    /**
     * A null or empty identifier is replaced by the hashed device id, or by the fixed fallback
     * string when hashing fails.
     */
    public static String verifyIdentifier(String identifier) throws DiagtoolException {
        if ((identifier == null) || identifier.isEmpty()) {
            identifier = DiagtoolTerminalInfoGetter.getHashedTerminalId();
        }
        return identifier;
    }

    /**
     * A null map passes. Otherwise the entries are checked in turn and the first bad one throws;
     * null is tested before empty, so isEmpty never runs on null. Keys and values are both capped
     * at 25 characters, so a 26-character value fails.
     */
    public static void verifyInfo(Map<String, String> info) throws DiagtoolException {
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                if (entry.getKey() == null) {
                    throw new DiagtoolException("Key in info could not be null.");
                }
                if (entry.getKey().isEmpty()) {
                    throw new DiagtoolException("Key in info could not be empty.");
                }
                // These six names are refused as keys, so custom info cannot reuse them.
                if ("identifier".equals(entry.getKey()) || "OSName".equals(entry.getKey())
                        || "OSVersion".equals(entry.getKey()) || "tag".equals(entry.getKey())
                        || "terminalId".equals(entry.getKey()) || "startDate".equals(entry.getKey())) {
                    throw new DiagtoolException("Key in info could not be a default value.");
                }
                if (entry.getKey().length() > 25) {
                    throw new DiagtoolException("Key in info is limited to 25 char.");
                }
                if (entry.getValue() == null) {
                    throw new DiagtoolException("Value in info could not be null.");
                }
                if (entry.getValue().isEmpty()) {
                    throw new DiagtoolException("Value in info could not be empty.");
                }
                if (entry.getValue().length() > 25) {
                    throw new DiagtoolException("Value in info is limited to 25 char.");
                }
            }
        }
    }

    /**
     * Levels are capped at 5 characters, tags at 8 and methods at 50, while URLs only need to be
     * non-null and non-empty.
     */
    public static void verifyLevel(String level) throws DiagtoolException {
        if (level == null) {
            throw new DiagtoolException("Level could not be null.");
        }
        if (level.isEmpty()) {
            throw new DiagtoolException("Level could not be empty.");
        }
        if (level.length() > 5) {
            throw new DiagtoolException("Level is limited to 5 char.");
        }
    }

    /**
     * Long messages are cut before line breaks and tabs are stripped, so a 250-character message
     * keeps its first 199 characters and may end up shorter still; a null message is returned
     * unchanged.
     */
    public static String verifyMessage(String message) throws DiagtoolException {
        if (message != null) {
            if (message.length() > 200) {
                message = message.substring(0, 199);
            }
            message = message.replace("\n", "");
            message = message.replace("\r", "");
            message = message.replace("\t", "");
        }
        return message;
    }

    public static void verifyMethod(String method) throws DiagtoolException {
        if (method == null) {
            throw new DiagtoolException("Method could not be null.");
        }
        if (method.isEmpty()) {
            throw new DiagtoolException("Method could not be empty.");
        }
        if (method.length() > 50) {
            throw new DiagtoolException("Method is limited to 50 char.");
        }
    }

    public static void verifyMode(Diagtool.Mode mode) throws DiagtoolException {
        if (mode == null)
            throw new DiagtoolException("Mode could not be null.");
    }

    /**
     * The id must be known to stacks and its status must still be "in progress", the value
     * DiagtoolStack sets at creation and that close replaces with success or fail, so finishing
     * the same id twice is refused.
     */
    public static void verifyStackId(int stackId, DiagtoolStackList stacks) throws DiagtoolException {
        if (!stacks.hasStack(stackId))
            throw new DiagtoolException("Stack does not exist.");
        if (!"in progress".equals(stacks.get(stackId).getStatus()))
            throw new DiagtoolException("Stack already closed.");
    }

    public static void verifyTag(String tag) throws DiagtoolException {
        if (tag == null) {
            throw new DiagtoolException("Tag could not be null.");
        }
        if (tag.isEmpty()) {
            throw new DiagtoolException("Tag could not be empty.");
        }
        if (tag.length() > 8) {
            throw new DiagtoolException("Tag is limited to 8 char.");
        }
    }

    public static void verifyURL(String url) throws DiagtoolException {
        if (url == null) {
            throw new DiagtoolException("URL could not be null.");
        }
        if (url.isEmpty()) {
            throw new DiagtoolException("URL could not be empty.");
        }
    }

    /**
     * Renders each stack tree in list order into one flat list; a null list gives an empty result.
     */
    static List<String> collectMessages(List<DiagtoolStack> stacks) {
        List<String> messages = new ArrayList<>();
        if (null != stacks) {
            // The first non-zero start time becomes the reference for every line, because format
            // measures each stack from this value to that stack's own end. For example, a second
            // stack ending 2500 ms after the first one started shows 00:00:02:500.
            long startDate = 0;
            for (DiagtoolStack stack : stacks) {
                if (startDate == 0) {
                    startDate = stack.getStartDate();
                }
                messages.addAll(collectLines(stack, 0, startDate));
            }
        }
        return messages;
    }

    /**
     * Builds hh:mm:ss:mmm, padding milliseconds to three digits and seconds and minutes to two.
     * For example, 45 gives 00:00:00:045, and 754321 gives 00:12:34:321 (321 ms, 754 s mod 60 =
     * 34, 12 minutes).
     */
    static String formatDuration(long duration) {
        long millis = duration % 1000;
        String milliseconds = millis + "";
        if (millis < 100) {
            milliseconds = "0" + milliseconds;
        }
        if (millis < 10) {
            milliseconds = "0" + milliseconds;
        }

        String format;
        if (duration < 1000) {
            format = "00:00:00:" + milliseconds;
        } else {
            long seconds = (duration / 1000) % 60;
            format = seconds + ":" + milliseconds;
            if (seconds < 10) {
                format = "0" + format;
            }
            if (duration / 1000 < 60) {
                format = "00:00:" + format;
            } else {
                long minutes = ((duration / 1000) / 60) % 60;
                format = minutes + ":" + format;
                if (minutes < 10) {
                    format = "0" + format;
                }
                if ((duration / 1000) / 60 < 60) {
                    format = "00:" + format;
                } else {
                    // Hours are not padded and never wrap, so 3725000 ms gives 1:02:05:000 and 25
                    // hours shows as 25.
                    long hours = ((duration / 1000) / 60) / 60;
                    format = hours + ":" + format;
                }
            }
        }
        return format;
    }

    static String formatTimestamp(long timestamp) {
        return new Timestamp(timestamp).toString();
    }

    /**
     * Concatenates recursively, and a zero or negative count gives an empty string; format passes
     * the nesting depth, so each level indents by four more spaces.
     */
    static String repeat(String pattern, int occurrences) {
        if (occurrences <= 0) {
            return "";
        } else {
            return pattern + repeat(pattern, occurrences - 1);
        }
    }

    /**
     * Joins level, identifier and the flag with pipes, so ERR, abc and true give ERR|abc|true. The
     * same pair therefore has separate cache (false) and persisted (true) entries.
     * clearAggregationAll splits on the pipe and needs exactly three parts.
     */
    static String buildKey(String level, String identifier, boolean isPersistKey) {
        return level + "|" +
                identifier + "|" +
                isPersistKey;
    }

    /**
     * Depth-first: the stack's own line comes first, indented by level, followed by its children
     * one level deeper.
     */
    private static List<String> collectLines(DiagtoolStack stack, int level, long startDate) {
        List<String> lines = new ArrayList<>();
        lines.add(stack.format(level, startDate));
        // The check is made per stack, so a successful child under a failed parent shows its own
        // line but not its children, unless verbose is on.
        if (verbose || "fail".equals(stack.getStatus())) {
            if (stack.getChildren() != null) {
                for (DiagtoolStack child : stack.getChildren()) {
                    lines.addAll(collectLines(child, level + 1, startDate));
                }
            }
        }
        return lines;
    }
}
