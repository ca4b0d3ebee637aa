/*
 * Callback contract for passing user actions upward: showing and hiding a bottom sheet, and
 * account, navigation, library and article clicks. Implementers also supply an AppBarManager.
 */
package iq.alkafeel.smartschools.student.interfaces;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.utils.ui.AppBarManager;

public interface MainCallbacks {
    void showBottomSheet(String title, String bodyText);

    void hideBottomSheet();

    void onAccountClicked(Person person);

    void onNavMenuItemClick(MenuItem menuItem);

    /**
     * Library items arrive as a bare int id, while library categories, article categories and
     * articles arrive as model objects.
     */
    void onLibraryItemClicked(int itemId);

    void onLibraryCatClicked(LibraryCat libraryCat);

    void onArticleCatClicked(ArticleCat articleCat);

    void onArticleClicked(Article article);

    AppBarManager getAppBarManager();
}
