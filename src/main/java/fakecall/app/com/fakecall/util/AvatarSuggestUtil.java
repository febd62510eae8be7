package fakecall.app.com.fakecall.util;

public class AvatarSuggestUtil {
    public static String[] LIST_AVATAR_SUGGEST = new String[]{};
    public static String[] LIST_NAME_AVATAR_SUGGEST = new String[]{};

    /**
     * Substring match anywhere in uri. A null uri throws.
     */
    public static boolean checkAvatarSuggest(String uri) {
        final String PATH_AVATAR_SUGGEST = "avatarsuggest";
        if (uri.contains(PATH_AVATAR_SUGGEST)) {
            return true;
        }
        return false;
    }

    /**
     * pos must be a valid index into LIST_AVATAR_SUGGEST. The array starts empty, so it has to be
     * filled before this is called.
     */
    public static String getPathAvatarSuggest(int pos) {
        String pathAvatarSuggest = "avatarsuggest" + "/" + AvatarSuggestUtil.LIST_AVATAR_SUGGEST[pos];
        return pathAvatarSuggest;
    }
}
