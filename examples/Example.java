/*
 * Builds a toy two-feature data set and trains a MultiLayerPerceptron and an RCMachine side by
 * side on it. The data is ten positive points labelled bin 2 and their mirror images labelled bin
 * 12. Each model's score is printed before and after 100 epochs, followed by the bins both models
 * pick for one positive and one negative probe.
 */
import dorrirex.roboneural.net.MultiLayerPerceptron;
import dorrirex.roboneural.net.RCMachine;

import java.util.ArrayList;

/**
 * Trains a MultiLayerPerceptron and an RCMachine to tell positive inputs (bin 2) from negative
 * ones (bin 12). Run after mvn -B package: java -cp target/classes examples/Example.java
 */
public class Example {

    public static void main(String[] args) {
        ArrayList<double[]> data = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // v runs from 0.1 (i = 0) to 0.82 (i = 9) in steps of 0.08, and the second feature is
            // always half the first.
            double v = 0.1 + 0.08 * i;
            data.add(new double[]{v, v / 2});
            labels.add(2);
            data.add(new double[]{-v, -v / 2});
            labels.add(12);
        }

        // The last width, 16, gives one output per bin, so labels 2 and 12 are valid bin indices.
        int[] sizes = {2, 8, 16};
        MultiLayerPerceptron mlp = new MultiLayerPerceptron(sizes, 0.01);
        RCMachine rc = new RCMachine(sizes, 3, 0.01);
        System.out.printf("score before: MLP %.3f, RCMachine %.3f%n", mlp.getScore(data, labels), rc.getScore(data, labels));

        for (int epoch = 0; epoch < 100; epoch++) {
            // Samples come in a fixed alternating order, positive then negative, and both models
            // see the same sequence independently.
            for (int i = 0; i < data.size(); i++) {
                mlp.backPropogate(data.get(i), labels.get(i));
                rc.backPropogate(data.get(i), labels.get(i));
            }
        }
        System.out.printf("score after:  MLP %.3f, RCMachine %.3f%n", mlp.getScore(data, labels), rc.getScore(data, labels));

        double[] positive = {0.4, 0.2};
        double[] negative = {-0.4, -0.2};
        System.out.println("MLP bins: " + mlp.getBin(positive) + " and " + mlp.getBin(negative));
        System.out.println("RCMachine bins: " + rc.getBin(positive) + " and " + rc.getBin(negative));
    }
}
