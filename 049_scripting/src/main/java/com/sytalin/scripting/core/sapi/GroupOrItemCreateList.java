/*
 * Child list of a category or group, through which scripts add children. create appends, createAt
 * inserts at an index, and createGroup builds a group from new children, given contents or a range
 * of existing children. The overridden create methods return items instead of the broader
 * group-or-item type.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Collection;

@SuppressWarnings( "unused" )
public interface GroupOrItemCreateList extends SNamedCreateList<GroupOrItem>
{
    @ScriptVisible( doc = "Creates a new item, adds it to the list, then returns it." )
    Item create();

    /**
     * Overrides the inherited count-based create so that the result is typed as items.
     */
    @Override
    @ScriptVisible(
            doc = "Creates 'count' new items, adds them to the list, and returns a sublist containing them.",
            args = "count"
    )
    SList<Item> create( int count );

    /**
     * When called from Java with a list, this overload loses to create(Collection<?>) as the less
     * specific one, so a list yields one item per element rather than a single item.
     */
    @ScriptVisible(
            doc = "Creates a new item, initializes it from 'content', then adds it to the list.",
            args = "content"
    )
    Item create( Object content );

    @Override
    @ScriptVisible(
            doc = "For each element in 'list', creates a new item and initializes it from that element, then adds it " +
                  "to this list.",
            args = "list"
    )
    SList<Item> create( Collection<?> list );

    /**
     * Indices refer to positions in this child list.
     */
    @ScriptVisible( doc = "Creates a new item, inserts it at 'index', then returns it.", args = "index" )
    Item createAt( int index );

    /**
     * With two ints this overload is chosen over createAt(int, Object) and the varargs form,
     * because it matches without boxing. So createAt(0, 5) makes five blank items, not one item
     * initialized from 5.
     */
    @ScriptVisible(
            doc = "Creates 'count' new items, inserts them at 'index', and returns a sublist containing them.",
            args = "index count"
    )
    SList<Item> createAt( int index, int count );

    /**
     * From Java this overload is reached only with a non-int, non-Collection value, because an int
     * picks the count overload and a Collection picks the list overload.
     */
    @ScriptVisible(
            doc = "Creates an item, intializes it from 'content', and inserts it at 'index'. Returns the initialized " +
                  "item.",
            args = "index content"
    )
    Item createAt( int index, Object content );

    /**
     * Varargs form; Java chooses it only when no fixed-arity overload fits, for example with three
     * or more arguments.
     */
    @ScriptVisible(
            doc = "Initializes a list of items from the list of 'content' arguments and inserts the new items into " +
                  "this list at 'index'.",
            args = "index content ..."
    )
    SList<Item> createAt( int index, Object... contents );

    @ScriptVisible(
            doc = "Initializes a list of items from the elements in 'list' and inserts the new items into this list at " +
                  "'index'.",
            args = "index list"
    )
    SList<Item> createAt( int index, Collection<?> contents );

    /**
     * The same overload pattern applies: an int second argument selects this count form, and a
     * Collection selects the next one.
     */
    @ScriptVisible(
            doc = "Creates a new group with name 'groupName', and containing 'itemCount' new items, then adds the " +
                  "grouop to this list.",
            args = "groupName itemCount"
    )
    Group createGroup( Object groupName, int itemCount );

    @ScriptVisible(
            doc = "Creates a new group with name 'groupName', adds the items in 'items' to it, then adds it to this " +
                  "list.",
            args = "groupName items"
    )
    Group createGroup( Object groupName, Collection<?> items );

    /**
     * The range is given as indices in this child list; the overload below takes the boundary
     * children instead.
     */
    @ScriptVisible(
            doc = "Removes the elements between 'start' and 'end' from this child list and adds them to a group named " +
                  "'groupName', then adds that group to the list. Returns the added group.",
            args = "groupName start end"
    )
    Group createGroup( Object groupName, int start, int end );

    /**
     * Both boundaries are resolved to their indices in this list, so both must already be children
     * of it.
     */
    @ScriptVisible(
            doc = "Removes the elements between the index of 'start' and the index of 'end' from this child list and " +
                  "adds them to a group named 'groupName', then adds that group to the list. Returns the " +
                  "added group.",
            args = "groupName start end"
    )
    Group createGroup( Object groupName, GroupOrItem start, GroupOrItem end );
}
