package app.ui;

public final class Queue {
    // First entry in the queue.
    private QueueNode head = null;

    // Last entry in the queue.
    private QueueNode tail = null;

    // Number of elements in the queue.
    private int size;

    private boolean isEmpty() {
        return head == null;
    }

    public final int getSize() {
        return size;
    }

    public final void enqueue(Object value) {
        QueueNode newNode = new QueueNode();
        QueueNode.setValue(newNode, value);

        if (isEmpty()) {
            head = newNode;
            tail = newNode;
        } else {
            // Link the new node after the current tail and move the tail.
            QueueNode.setNext(tail, newNode);
            tail = newNode;
        }
        size++;
    }

    public final Object dequeue() {
        if (isEmpty()) {
            throw new RuntimeException("Queue underflow");
        }

        Object value = QueueNode.getValue(head);
        // Shift head node of the queue.
        head = QueueNode.getNext(head);
        size--;

        if (isEmpty()) {
            tail = null;
        }

        return value;
    }

    public final void clear() {
        head = tail = null;
        this.size = 0;
    }

}
