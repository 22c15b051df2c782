// Placeholder: the data generator is being written.
public class ResGen { public static void main(String[] a) {} }
