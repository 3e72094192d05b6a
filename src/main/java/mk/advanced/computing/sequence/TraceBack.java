/*
 * Rebuilds an alignment from a table whose cells carry up to three pointers. At each cell it picks
 * one pointer and adds one column to the front of the two aligned strings. The two public entry
 * points differ only in the priority order of the pointer actions they pass to traceBack, and that
 * order matters only where a cell holds more than one pointer. Each call builds a fresh TraceFlags
 * to hold the running indices and partial strings, then copies those strings into alignedS1 and
 * alignedS2, so the getters always reflect the latest trace. The sequences and the table must be
 * set before tracing.
 */
package mk.advanced.computing.sequence;

import mk.advanced.computing.ComputationBasic;

/**
 * Walks back through a filled programming table by following cell pointers, building the two
 * aligned strings from the end towards the start; the result is the start cell's value.
 */
public class TraceBack extends ComputationBasic implements SequenceAlignment.ITraceBack {

    public static final String TAG = TraceBack.class.getSimpleName();
    private final Character CHAR_SPACE = SequenceAlignment.CHAR_SPACE;
    private String seq1, seq2;
    private String alignedS1, alignedS2;
    /**
     * Indexed [i][j], with i walking seq1 and j walking seq2. getTableCell reads it without bounds
     * checks, so out-of-range start indices throw ArrayIndexOutOfBoundsException.
     */
    SequenceAlignment.TableCell[][] mProgrammingTableCells;

    public TraceBack(String seq1, String seq2, SequenceAlignment.TableCell[][] table) {
        // Init default value.
        setRawSequences(seq1, seq2);
        setProgrammingTable(table);
    }

    @Override
    public String getVersion() {
        return TAG;
    }

    public void setRawSequences(String s1, String s2) {
        seq1 = s1;
        seq2 = s2;
    }

    public void setProgrammingTable(SequenceAlignment.TableCell[][] table) {
        mProgrammingTableCells = table;
    }

    public String getAlignedSequence1() {
        return alignedS1;
    }

    public String getAlignedSequence2() {
        return alignedS2;
    }

    /**
     * The start indices are usually the two sequence lengths. When a cell has several pointers,
     * the vertical one is preferred, then the horizontal one, then the diagonal one.
     */
    public int traceWithInsertAndDeleteFirst(int n, int m) {
        return traceVerticalFirst(n, m);
    }

    /**
     * Same walk as the other entry point, but a diagonal pointer is preferred, then horizontal,
     * then vertical.
     */
    public int traceWithMatchAndReplaceFirst(int n, int m) {
        return traceDiagonalFirst(n, m);
    }

    private SequenceAlignment.TableCell getTableCell(int i, int j) {
        return mProgrammingTableCells[i][j];
    }

    /**
     * Per-trace state shared by every action of one walk. n and m count down from the start
     * indices by one step per move, and the aligned strings grow at the front. The indices follow
     * the moves, not the cell that was reached, so they agree with the table only if each pointer
     * leads to the neighbouring cell for that move.
     */
    private class TraceFlags {
        private String seq1, seq2;
        String alignedS1 = "";
        String alignedS2 = "";
        int n, m;

        public TraceFlags(String s1, String s2, int startS1, int startS2) {
            seq1 = s1;
            seq2 = s2;
            n = startS1;
            m = startS2;
            alignedS1 = "";
            alignedS2 = "";
        }
    }

    private int traceVerticalFirst(int startS1, int startS2) {
        getLogger().v(TAG, "traceVerticalFirst()+");

        // The array order is the priority order: the first action whose pointer is set wins.
        TraceBackAction[] traceBackActionSet =
                {new VerticalTractionAction(), new HorizontalTraceAction(), new DiagonalTraction()};
        TraceFlags flags = new TraceFlags(seq1, seq2, startS1, startS2);
        int totalValue = traceBack(startS1, startS2, flags, traceBackActionSet);
        alignedS1 = flags.alignedS1;
        alignedS2 = flags.alignedS2;
        return totalValue;
    }

    private int traceDiagonalFirst(int startS1, int startS2) {
        getLogger().v(TAG, "traceDiagonalFirst()+");

        TraceBackAction[] traceBackActionSet =
                {new DiagonalTraction(), new HorizontalTraceAction(), new VerticalTractionAction()};
        TraceFlags flags = new TraceFlags(seq1, seq2, startS1, startS2);
        int totalValue = traceBack(startS1, startS2, flags, traceBackActionSet);
        alignedS1 = flags.alignedS1;
        alignedS2 = flags.alignedS2;
        return totalValue;
    }

    /**
     * The result is the start cell's value, read before walking. A null start cell gives 0 and
     * produces no columns.
     */
    private int traceBack(int startS1, int startS2, TraceFlags flags, TraceBackAction[] traceBackActionSet) {
        getLogger().v(TAG, "traceBack()");

        int n = startS1; // i index of s
        int m = startS2; // j index of t
        SequenceAlignment.TableCell cell = getTableCell(n, m);
        // The start cell already holds the score of the whole path that leads to it.
        int totalValue = (cell != null) ? cell.getValue() : 0;
        // The walk ends either when a followed pointer is null or when a cell has no pointer in
        // any direction.
        while (cell != null) {
            boolean isTraced = false;

            // The break limits the walk to one move per cell, so lower-priority pointers of the
            // same cell are ignored.
            for (TraceBackAction tba : traceBackActionSet) {
                if (tba.isPointerTraceable(cell)) {
                    cell = tba.traceNext(cell, flags);
                    isTraced = true;
                    break;
                }
            }
            if (!isTraced) {
                getLogger().v(TAG, "Cell doesn't have pointer cell, terminate");
                break;
            }
        }
        return totalValue;
    }

    /**
     * This is an inner, non-static class so that its helpers can reach getLogger and CHAR_SPACE of
     * the enclosing instance.
     */
    public abstract class TraceBackAction {
        public abstract boolean isPointerTraceable(SequenceAlignment.TableCell currentCell);

        public abstract SequenceAlignment.TableCell traceNext(SequenceAlignment.TableCell currentCell, TraceFlags traceFlags);

        /**
         * Consumes one character from each sequence, so it needs n and m both at least 1,
         * otherwise charAt(-1) throws. Example: with seq1 "AC", seq2 "C", n=2 and m=1, the rows
         * become "C" and "C", and n becomes 1 and m becomes 0.
         */
        protected void traceBackDiagonal(TraceFlags flags) {
            getLogger().v(TAG, "go [\\]");
            flags.alignedS1 = flags.seq1.charAt(flags.n - 1) + flags.alignedS1;
            flags.alignedS2 = flags.seq2.charAt(flags.m - 1) + flags.alignedS2;
            flags.n--;
            flags.m--;
        }

        /**
         * Puts a gap in seq1's row and a character of seq2 in the other row. When m is already 0,
         * a CHAR_SPACE is placed there instead, so the move never indexes out of range and m goes
         * negative.
         */
        protected void traceBackHorizontal(TraceFlags flags) {
            getLogger().v(TAG, "go [-]");
            flags.alignedS1 = CHAR_SPACE + flags.alignedS1;
            Character alignChar = (flags.m - 1) >= 0 ? flags.seq2.charAt(flags.m - 1) : CHAR_SPACE;
            flags.alignedS2 = alignChar + flags.alignedS2;
            // up j
            flags.m--;
        }

        /**
         * Mirror of the horizontal move. Continuing the diagonal example at n=1: 'A' is added to
         * the front to give "AC", CHAR_SPACE is added to the front of seq2's row, and n becomes 0.
         */
        protected void traceBackVertical(TraceFlags flags) {
            getLogger().v(TAG, "go [|]");
            Character alignChar = (flags.n - 1) >= 0 ? flags.seq1.charAt(flags.n - 1) : CHAR_SPACE;
            flags.alignedS1 = alignChar + flags.alignedS1;
            flags.alignedS2 = CHAR_SPACE + flags.alignedS2;
            flags.n--;
        }
    }

    private class VerticalTractionAction extends TraceBackAction {
        @Override
        public boolean isPointerTraceable(SequenceAlignment.TableCell currentCell) {
            // The null check lets the loop call this on any cell, and traceNext relies on this
            // test having passed.
            return (currentCell != null) && currentCell.verticalPointer != null;
        }

        @Override
        public SequenceAlignment.TableCell traceNext(SequenceAlignment.TableCell currentCell, TraceFlags traceFlags) {
            traceBackVertical(traceFlags);
            return currentCell.verticalPointer;
        }
    }

    private class HorizontalTraceAction extends TraceBackAction {
        @Override
        public boolean isPointerTraceable(SequenceAlignment.TableCell currentCell) {
            return (currentCell != null) && currentCell.horizontalPointer != null;
        }

        public SequenceAlignment.TableCell traceNext(SequenceAlignment.TableCell currentCell, TraceFlags traceFlags) {
            traceBackHorizontal(traceFlags);
            return currentCell.horizontalPointer;
        }
    }

    private class DiagonalTraction extends TraceBackAction {
        @Override
        public boolean isPointerTraceable(SequenceAlignment.TableCell currentCell) {
            return (currentCell != null) && currentCell.diagonalPointer != null;
        }

        @Override
        public SequenceAlignment.TableCell traceNext(SequenceAlignment.TableCell currentCell, TraceFlags traceFlags) {
            traceBackDiagonal(traceFlags);
            return currentCell.diagonalPointer;
        }
    }

}
