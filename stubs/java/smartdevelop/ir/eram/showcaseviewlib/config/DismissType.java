// Stand-in for the ShowcaseView library's DismissType: how a GuideView is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
