/*
 * Searches the names and comments of a model browser tree for text and replaces matches. findNext
 * walks the nodes in depth-first pre-order, starting from the node saved in a BrowserFindContext
 * or from the root's first child, and for each node searches its name, then its comment document.
 * The context carries the node, offset and inComments flag between calls, so each search resumes
 * just past the last match. replace and canReplace cast the location to BrowserFindContext, so
 * they expect one returned by findNext.
 */
package com.sytalin.core.iapi.view.browser;

import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.iapi.general.QFindable;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class BrowserNodeFinder extends FindVisitor {
   /**
    * The root node is not searched itself; the walk begins at its first child.
    */
   QModelDocumentNode root;

   public BrowserNodeFinder(QModelDocumentNode root, String contextName) {
      super(contextName);
      this.root = root;
   }

   /**
    * Returns the same context on a match, or null when neither names nor comments are among the
    * option types, the root is null, or the walk passes the last node.
    */
   public IFindLocation findNext(IFindLocation find, String lookFor, XFindOptions findOptions, boolean markMatches) {
      boolean visitNames = findOptions.getTypes().contains(QFindable.cNameType);
      boolean visitComments = findOptions.getTypes().contains(QFindable.cCommentType);
      if ((visitNames || visitComments) && this.root != null) {
         BrowserFindContext bfc;
         // Reusing the caller's context keeps its node, offset and inComments flag, so the search
         // resumes where it stopped; any other location type starts a fresh context.
         if (find instanceof BrowserFindContext) {
            bfc = (BrowserFindContext)find;
         } else {
            bfc = new BrowserFindContext();
         }

         QModelDocumentNode node = (QModelDocumentNode)bfc.getContextObject();
         if (node == null) {
            node = this.root.getChildAt(0);
         }

         while(node != null) {
            if (this.find(node, visitNames, visitComments, bfc, lookFor, findOptions)) {
               return bfc;
            }

            // find leaves the offset at the value match returned for the miss, and the next node's
            // search starts from that value plus one.
            node = this.getNextNode(node);
         }
      }

      return null;
   }

   /**
    * Pre-order successor: the first child if there is one, else the next sibling of the nearest
    * ancestor, the node itself included, that has one, else null. Example: a childless node that
    * is the last child of B, where B is the second of three children of A, gives A's third child.
    */
   private QModelDocumentNode getNextNode(QModelDocumentNode node) {
      QModelDocumentNode result;
      if (node.getChildCount() > 0) {
         result = node.getChildAt(0);
      } else {
         // After node becomes parent, the update reads node.getParent(), so each pass climbs
         // exactly one level.
         for(QModelDocumentNode parent = node.getParent(); parent != null; parent = node.getParent()) {
            int indexNode = parent.getIndexOfChild(node);
            if (indexNode + 1 < parent.getChildCount()) {
               result = parent.getChildAt(indexNode + 1);
               return result;
            }

            node = parent;
         }

         result = null;
      }

      return result;
   }

   private boolean find(QModelDocumentNode node, boolean visitNames, boolean visitComments, BrowserFindContext context, String lookFor, XFindOptions findOptions) {
      String name;
      // A previous match in comments means this node's name was already searched, so the name is
      // skipped and the search continues in the comments.
      if (!context.inComments && visitNames) {
         name = node.getName();
         // Searching from one past the stored offset keeps a repeated call on the same text from
         // returning the same match again.
         context.setOffset(FindUtilities.match(name, lookFor, context.getOffset() + 1, findOptions));
         if (context.getOffset() >= 0) {
            context.setContextString(name);
            context.setContextObject(node);
            context.setLocationName(this.getContextName());
            context.inComments = false;
            return true;
         }
      }

      IHasComments hasComments;
      Document doc;
      String comments;
      try {
         context.inComments = true;
         hasComments = node.getInterface(IHasComments.class);
         if (!context.inComments || !visitComments || hasComments == null) {
            // Cleared so the next node's search starts with its name.
            context.inComments = false;
            return false;
         }

         doc = hasComments.getComments();
         // The whole comment document is searched as one string.
         comments = doc.getText(0, doc.getLength());
         context.setOffset(FindUtilities.match(comments, lookFor, context.getOffset() + 1, findOptions));
         if (context.getOffset() < 0) {
            // Cleared on a miss so the next node starts with its name.
            context.inComments = false;
            return false;
         }

         context.setContextString(comments);
         context.setContextObject(node);
         context.setLocationName(this.getContextName());
         // Stays true so the next findNext resumes inside this node's comments, past this match.
         context.inComments = true;
      } catch (BadLocationException e) {
         // getText uses the document's own length, so this is only reached if the document changes
         // between the two calls.
         throw new RuntimeException(e);
      }

      return true;
   }

   /**
    * Replaces length characters at the stored offset, in the comments or the name according to
    * inComments. When the text no longer equals the context string saved at the match, or the node
    * has no comment document, nothing is changed and the context is returned as it was.
    */
   public IFindLocation replace(IFindLocation findPosition, int length, String replaceWith, XFindOptions findOptions, boolean changeSelection) {
      BrowserFindContext gc = (BrowserFindContext)findPosition;
      QModelDocumentNode node = (QModelDocumentNode)gc.getContextObject();
      String newName;
      String substring;
      if (gc.inComments) {
         IHasComments hasComments = node.getInterface(IHasComments.class);
         Document document = hasComments != null ? hasComments.getComments() : null;
         if (document == null) {
            return gc;
         }

         try {
            substring = document.getText(0, document.getLength());
            // The stored offset is only valid for the text it was found in, so a changed document
            // is left alone.
            if (!substring.equals(gc.getContextString())) {
               return gc;
            }
         } catch (BadLocationException e) {
            return gc;
         }

         try {
            document.remove(gc.getOffset(), length);
            // Remove then insert at the same offset: replacing "ab" at offset 3 with "xyz" leaves
            // the match at 3, and the offset becomes 5, the inserted text's last character. The
            // next find starts one past it, at 6.
            document.insertString(gc.getOffset(), replaceWith, null);
            gc.setContextString(document.getText(0, document.getLength()));
            gc.setOffset(gc.getOffset() + replaceWith.length() - 1);
         } catch (BadLocationException e) {
            throw new RuntimeException(e);
         }
      } else {
         newName = node.getName();
         if (!newName.equals(gc.getContextString())) {
            return gc;
         } else {
            // As for comments, the offset moves to the last inserted character. With an empty
            // replacement at offset 3 it becomes 2, so the next search starts at 3, where the text
            // after the removed match now sits.
            substring = FindUtilities.replace(node.getName(), replaceWith, gc.getOffset(), length);
            // The name is set without a canSetName check here; canReplace is where that check is
            // made.
            node.setName(substring);
            gc.setContextString(substring);
            gc.setOffset(gc.getOffset() + replaceWith.length() - 1);
            return gc;
         }
      }

      return gc;
   }

   /**
    * For comments, the node must expose comments that can be edited; for a name, the node must
    * accept the name that the replacement produces, built from the stored context string.
    */
   public boolean canReplace(IFindLocation findPosition, int length, String replaceWith, XFindOptions findOptions) {
      BrowserFindContext gc = (BrowserFindContext)findPosition;
      QModelDocumentNode node = (QModelDocumentNode)gc.getContextObject();
      IHasComments hasComments = node.getInterface(IHasComments.class);
      if (gc.inComments) {
         if (hasComments != null && hasComments.canEditComments()) {
            return true;
         } else {
            return false;
         }
      } else {
         String newString = FindUtilities.replace(gc.getContextString(), replaceWith, gc.getOffset(), length);
         return node.canSetName(newString);
      }
   }
}
