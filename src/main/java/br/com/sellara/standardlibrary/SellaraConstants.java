/*
 * Package names of the related apps, plus page, store and email strings for other screens.
 * FriendlyAppsEN and FriendlyAppsPT build their priority lists from these names, and
 * FriendlyAppEncouraging maps them to resource prefixes.
 */
package br.com.sellara.standardlibrary;

public class SellaraConstants {

  // Apps:
  public static final String MESSAGES_WAPP_PACKAGE = "com.sellara.messages";
  public static final String EMOTICONS_WAPP_PACKAGE = "com.sellara.emoticons";
  public static final String SOUNDS_MEME_WAPP_PACKAGE = "com.sellara.sonswhatsapp";
  public static final String IMAGE_MESSAGES_WAPP_PACKAGE = "com.sellara.messagescards";
  public static final String LOVE_MESSAGES_WAPP_PACKAGE = "com.sellara.lovemessages";
  public static final String QUOTES_WAPP_PACKAGE = "com.sellara.quotes";
  public static final String SOUND_EFFECTS_WAPP_PACKAGE = "com.sellara.soundseffects";
  public static final String JOKE_WAPP_PACKAGE = "com.sellara.piadascurtasadultostopbr";
  /**
   * getResPrefix compares these values with equals, so any change here must also be matched there,
   * or the package gets an empty prefix.
   */
  public static final String VIDEOS_FUNNY_WAPP_PACKAGE = "com.sellara.videosengracadoswhatsapptopbr";
  public static final String IMAGE_STICKING_WAPP_PACKAGE = "com.sellara.imagesticking";
  public static final String SMOKE_WAPP_PACKAGE = "com.sellara.smoke";
  
  
  public static final String FACEBOOK_PAGE = "https://www.facebook.com/examplepage";
  public static final String SELLARA_STORE = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
  public static final String EMAIL = "contact@studio.example";
}
