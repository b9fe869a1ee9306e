/*
 * Singly linked node storing one value and a next link, read and changed only through static
 * methods that take the node.
 */
package app.ui;

final class QueueNode {
    private Object value;
    private QueueNode next;

    QueueNode() {
    }

    static Object getValue(QueueNode node) {
        return node.value;
    }

    /**
     * Returns the newly stored value, like an assignment expression.
     */
    static Object setValue(QueueNode node, Object newValue) {
        return node.value = newValue;
    }

    static QueueNode getNext(QueueNode node) {
        return node.next;
    }

    static QueueNode setNext(QueueNode node, QueueNode newNext) {
        return node.next = newNext;
    }

}
